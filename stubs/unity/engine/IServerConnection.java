// Stand-in for the unity library: the source connection that a driver implements.
package unity.engine;

import java.sql.SQLException;
import java.util.Properties;

import unity.annotation.SourceDatabase;
import unity.query.GlobalCommand;

public interface IServerConnection {
    void connect(Properties prop) throws SQLException;
    boolean next(long statementId, Tuple tuple) throws SQLException;
    boolean get(long statementId, int index, Tuple tuple) throws SQLException;
    int getLast(long statementId) throws SQLException;
    void close() throws SQLException;
    void closeStatement(long statementId) throws SQLException;
    String getUserName();
    SourceDatabase getDatabase();
    void setFetchSize(int size, int resultID);
    GlobalCommand getCommand(long statementId) throws SQLException;
}
