package splunk.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import splunk.conn.ServerConnection;
import splunk.query.SplunkQuery;

import unity.engine.IServerConnection;
import unity.generic.jdbc.StatementImpl;
import unity.query.LimitInfo;
import unity.util.StringFunc;

/**
 * Override of the standard statement class for JDBC, used here for generic JDBC.
 * 
 * 
 */
public class SplunkStatement extends StatementImpl {
    private SplunkQuery query;
    
    public SplunkStatement(SplunkConnection conn, IServerConnection con, int resultSetType, int resultSetConcurrency) {
        super(conn, con, resultSetType, resultSetConcurrency);
    }
    
    /**
     * Executes a SQL query statement.  This driver does not currently support any
     * update statements (INSERT, DELETE, UPDATE, etc) so executeQuery does not
     * allow for these types of commands.
     * 
     * Pre-condition: A valid command and connection exist.  If maxRows is set, the
     * limit clause of the command is set to at most maxRows.
     * 
     * Post-condition: The select command was sent to the server and a ResultSet is
     * returned to the user.
     * 
     * @param command the sql command to execute
     * @return A result set
     * @throws SQLException if the query fails
     */
    public ResultSet executeQuery(String command) throws SQLException {
        // Any earlier result set is closed before a new query runs.
        if (_results != null) {
            _results.close();  //Closes any open results set
        }
        // State is cleared before executing, so if the query throws, queryActive stays false and
        // _results stays null.
        queryActive = false;
        _results = null;
        query = null;
        // A _maxRows of 0 or less leaves the command unchanged.
        if (_maxRows > 0) {
            LimitInfo lim = LimitInfo.parse(command);
            // For example, with maxRows 50, "LIMIT 100" becomes "LIMIT 50", and a query with no
            // LIMIT gets "LIMIT 50".
            if (lim.hasLimit) lim.rowCount = Math.min(lim.rowCount, _maxRows);
            else lim.rowCount = _maxRows;
            lim.hasLimit = true;
            command = StringFunc.replaceLimit(command, lim);
        }
        _results = ((ServerConnection)con).executeQuery(command, _resultSetType, this);
        queryActive = true;
        return _results;
    }
    
    /**
     * Executes update statements for this connection.  Splunk does not support update.
     * 
     * Pre-condition: Check to make sure sql is not SELECT
     * 
     * Post-condition: Throws a SQLException
     * 
     * @return Never
     * @throws SQLException Always
     */
    public int executeUpdate(String sql) throws SQLException {
        // Every call throws; a SELECT only gets a different message.
        if (sql.toLowerCase().trim().startsWith("select")) {
            throw new SQLException(SplunkDriver.getResources().getString("errorExecuteUpdate") + sql);
        }
        throw new SQLException(SplunkDriver.getResources().getString("errorUpdate") + sql);
    }
    
    public String getQueryString() {
        // Returns an empty string when no query is set or its text cannot be produced.
        if (query == null) return "";
        try {
            return query.getQueryString();
        } catch (Exception e) { } //do nothing
        return "";
    }
    
    public void setQuery(SplunkQuery q) {
        query = q;
    }
}
