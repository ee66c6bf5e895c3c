// Stand-in for the unity library: a statement of the unity engine. A query's tables are fetched
// through their sources' connections into the engine's H2 database, where the query then runs.
package unity.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import unity.annotation.SourceTable;
import unity.generic.jdbc.StatementImpl;
import unity.parser.GlobalParser;
import unity.query.GlobalQuery;

public class UnityStatement extends StatementImpl {
    private UnityConnection uconn;

    public UnityStatement(UnityConnection uconn) {
        super(uconn, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        this.uconn = uconn;
    }

    public GlobalQuery parseQuery(String sql, boolean optimize) throws SQLException {
        return new GlobalParser(false, false).parse(sql, uconn.getGlobalSchema());
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        return executeQuery(parseQuery(sql, true));
    }

    public ResultSet executeQuery(GlobalQuery query) throws SQLException {
        for (SourceTable t : query.getTables()) {
            uconn.createTable(t);
            Statement source = uconn.getConnection(t.getDatabase().getConnectionName()).createStatement();
            ((StatementImpl) source).setStatus(UNITY_PROMOTED_QUERY);
            ResultSet rs = source.executeQuery("SELECT * FROM " + t.getTableName());
            int n = rs.getMetaData().getColumnCount();
            PreparedStatement insert = uconn.getEngine().prepareStatement(
                "INSERT INTO " + t.getTableName() + " VALUES (" + "?, ".repeat(n - 1) + "?)");
            while (rs.next()) {
                for (int i = 1; i <= n; i++) insert.setObject(i, rs.getObject(i));
                insert.executeUpdate();
            }
            insert.close();
            source.close();
        }
        _results = uconn.getEngine().createStatement().executeQuery(query.getQueryString());
        return _results;
    }
}
