// Stand-in for the unity library: the common part of its JDBC connections. Statements come from
// createStatement(int, int, int) of the driver's own class; transactions and LOBs are not supported.
package unity.generic.jdbc;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import unity.engine.IServerConnection;

public abstract class ConnectionImpl implements Connection {
    protected String url;
    protected Properties clientInfo;
    protected IServerConnection connection;
    private boolean closed;

    public Statement createStatement() throws SQLException { return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    public Statement createStatement(int type, int concurrency) throws SQLException { return createStatement(type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    /**
     * Returns null in this stub, and so do the other prepareStatement overloads and
     * prepareStatement(sql), which calls this one; the JDBC Connection contract has them return a
     * new PreparedStatement or throw SQLException.
     */
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return null; }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return null; }
    public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { return null; }
    public PreparedStatement prepareStatement(String sql, int[] columns) throws SQLException { return null; }
    public PreparedStatement prepareStatement(String sql, String[] columns) throws SQLException { return null; }
    public CallableStatement prepareCall(String sql) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String nativeSQL(String sql) { return sql; }
    public void setAutoCommit(boolean autoCommit) { }
    public boolean getAutoCommit() { return true; }
    public void commit() { }
    public void rollback() { }
    public void close() throws SQLException { if (connection != null) connection.close(); closed = true; }
    public boolean isClosed() { return closed; }
    public void setReadOnly(boolean readOnly) { }
    public boolean isReadOnly() { return true; }
    public void setCatalog(String catalog) { }
    public String getCatalog() { return null; }
    public void setTransactionIsolation(int level) { }
    public int getTransactionIsolation() { return TRANSACTION_NONE; }
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public Map<String, Class<?>> getTypeMap() { return null; }
    public void setTypeMap(Map<String, Class<?>> map) { }
    public void setHoldability(int holdability) { }
    public int getHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The timeout is ignored and only the closed flag is read, whereas the JDBC contract has
     * isValid throw SQLException for a timeout below 0 and otherwise actually check that the
     * connection still works.
     */
    public boolean isValid(int timeout) { return !closed; }
    public void setClientInfo(String name, String value) { clientInfo.setProperty(name, value); }
    public void setClientInfo(Properties properties) { clientInfo = properties; }
    public String getClientInfo(String name) { return clientInfo.getProperty(name); }
    public Properties getClientInfo() { return clientInfo; }
    public void setSchema(String schema) { }
    public String getSchema() { return null; }
    public void abort(Executor executor) throws SQLException { close(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) { }
    public int getNetworkTimeout() { return 0; }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
    public boolean isWrapperFor(Class<?> iface) { return false; }
}
