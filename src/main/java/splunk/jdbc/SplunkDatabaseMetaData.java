package splunk.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbcp2.DelegatingConnection;
import org.apache.commons.dbcp2.DelegatingDatabaseMetaData;

import splunk.conn.ServerConnection;

import unity.engine.IServerConnection;
import unity.jdbc.UnityConnection;

/**
 * Metadata of a Splunk connection: its tables and columns are those of the connection's schema,
 * as the unity engine holds them.
 */
public class SplunkDatabaseMetaData extends DelegatingDatabaseMetaData {
    public SplunkDatabaseMetaData(SplunkConnection conn, IServerConnection con) throws SQLException {
        super(new DelegatingConnection<Connection>(conn), schemaMetaData(con));
    }

    /** Lists the schema's tables, leaving out the engine's own. */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return super.getTables(catalog, "public", tableNamePattern, types);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return super.getColumns(catalog, "public", tableNamePattern, columnNamePattern);
    }

    private static DatabaseMetaData schemaMetaData(IServerConnection con) throws SQLException {
        ServerConnection server = (ServerConnection) con;
        UnityConnection uconn = server.getUnityConnection();
        uconn.setGlobalSchema(server.getSchema());
        return uconn.getMetaData();
    }
}
