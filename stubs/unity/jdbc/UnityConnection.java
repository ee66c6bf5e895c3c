// Stand-in for the unity library: a connection of the unity engine. It keeps the global schema, whose
// tables it creates in its own in-memory H2 database, and the source connections by name.
package unity.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import unity.annotation.GlobalSchema;
import unity.annotation.SourceField;
import unity.annotation.SourceTable;
import unity.generic.jdbc.ConnectionImpl;

public class UnityConnection extends ConnectionImpl {
    private GlobalSchema schema;
    private HashMap<String, Connection> connections = new HashMap<String, Connection>();
    private Connection engine;

    public UnityConnection() throws SQLException {
        engine = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE");
    }

    public void setGlobalSchema(GlobalSchema schema) throws SQLException {
        this.schema = schema;
        for (SourceTable t : schema.getTables()) createTable(t);
    }

    public GlobalSchema getGlobalSchema() { return schema; }
    public void setConnection(String name, Connection connection) { connections.put(name, connection); }
    public Connection getConnection(String name) { return connections.get(name); }
    Connection getEngine() { return engine; }

    /** (Re)creates the table, empty, in the engine's database with the schema's column types. */
    void createTable(SourceTable table) throws SQLException {
        String columns = "";
        for (Iterator<SourceField> it = table.fieldIterator(); it.hasNext(); ) {
            SourceField f = it.next();
            columns += (columns.isEmpty() ? "" : ", ") + f.getColumnName() + " " + JDBCType.valueOf(f.getDataType()).getName();
        }
        Statement s = engine.createStatement();
        s.execute("DROP TABLE IF EXISTS " + table.getTableName());
        s.execute("CREATE TABLE " + table.getTableName() + " (" + columns + ")");
        s.close();
    }

    public Statement createStatement(int type, int concurrency, int holdability) { return new UnityStatement(this); }
    public DatabaseMetaData getMetaData() throws SQLException { return engine.getMetaData(); }
    public void close() throws SQLException { engine.close(); super.close(); }
}
