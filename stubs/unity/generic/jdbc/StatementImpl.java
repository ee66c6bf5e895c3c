// Stand-in for the unity library: the common part of its JDBC statements. Queries run through
// executeQuery of the driver's own class; batches and updates are not supported.
package unity.generic.jdbc;

import java.sql.*;

import unity.engine.IServerConnection;

public abstract class StatementImpl implements Statement {
    /** Status of a statement that the unity engine runs for a query it answers itself. */
    public static final int UNITY_PROMOTED_QUERY = 1;

    protected Connection conn;
    protected IServerConnection con;
    protected ResultSet _results;
    protected boolean queryActive, closed;
    protected int _maxRows, _resultSetType, _resultSetConcurrency, status;

    public StatementImpl(Connection conn, IServerConnection con, int resultSetType, int resultSetConcurrency) {
        this.conn = conn;
        this.con = con;
        _resultSetType = resultSetType;
        _resultSetConcurrency = resultSetConcurrency;
    }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int executeUpdate(String sql) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String sql, int keys) throws SQLException { return executeUpdate(sql); }
    public int executeUpdate(String sql, int[] columns) throws SQLException { return executeUpdate(sql); }
    public int executeUpdate(String sql, String[] columns) throws SQLException { return executeUpdate(sql); }
    public boolean execute(String sql) throws SQLException { executeQuery(sql); return true; }
    public boolean execute(String sql, int keys) throws SQLException { return execute(sql); }
    public boolean execute(String sql, int[] columns) throws SQLException { return execute(sql); }
    public boolean execute(String sql, String[] columns) throws SQLException { return execute(sql); }
    public ResultSet getResultSet() { return _results; }
    public int getUpdateCount() { return -1; }
    public boolean getMoreResults() throws SQLException { return getMoreResults(CLOSE_CURRENT_RESULT); }
    /**
     * The current argument is ignored, so any open result set is always closed, whereas JDBC
     * leaves it open when KEEP_CURRENT_RESULT is passed.
     */
    public boolean getMoreResults(int current) throws SQLException { if (_results != null) _results.close(); _results = null; return false; }
    public void close() throws SQLException { if (_results != null) _results.close(); closed = true; }
    public boolean isClosed() { return closed; }
    public int getMaxRows() { return _maxRows; }
    /**
     * Any value is stored, negative ones too, whereas the JDBC contract has setMaxRows throw
     * SQLException for a negative maximum.
     */
    public void setMaxRows(int max) { _maxRows = max; }
    public int getMaxFieldSize() { return 0; }
    public void setMaxFieldSize(int max) { }
    public void setEscapeProcessing(boolean enable) { }
    public int getQueryTimeout() { return 0; }
    public void setQueryTimeout(int seconds) { }
    public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public void setCursorName(String name) { }
    public void setFetchDirection(int direction) { }
    public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
    /**
     * The size is ignored without any check, whereas JDBC's setFetchSize throws SQLException when
     * rows is negative.
     */
    public void setFetchSize(int rows) { }
    public int getFetchSize() { return 0; }
    public int getResultSetConcurrency() { return _resultSetConcurrency; }
    public int getResultSetType() { return _resultSetType; }
    public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public void addBatch(String sql) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void clearBatch() { }
    public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Connection getConnection() { return conn; }
    public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setPoolable(boolean poolable) { }
    public boolean isPoolable() { return false; }
    public void closeOnCompletion() { }
    public boolean isCloseOnCompletion() { return false; }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
    public boolean isWrapperFor(Class<?> iface) { return false; }
}
