package splunk.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import splunk.conn.ServerConnection;

import unity.generic.jdbc.ConnectionImpl;
import unity.jdbc.UnityDriver;

/**
 * JDBC connection to a Splunk data source.
 * 
 */
public class SplunkConnection extends ConnectionImpl {
    /**
     * Stores the URL and properties before building ServerConnection, which receives this
     * connection while the constructor is still running.
     */
    public SplunkConnection(String dburl, Properties clientInfo) throws SQLException 
    {
        url = dburl;
        this.clientInfo = clientInfo;
        // A null property set is replaced by an empty one, so connect() always receives a non-null
        // Properties.
        if (this.clientInfo == null)
            this.clientInfo = new Properties();
        if (UnityDriver.DEBUG) System.out.println("Data set to connect to:.  URL:  " + dburl);
        connection = new ServerConnection(url, this);
        // Connecting inside the constructor means a failure surfaces as an SQLException from new
        // SplunkConnection, and no object is returned.
        connection.connect(this.clientInfo);
    }
 
    /**
     * Create a prepared statement.  Note that this method is not supported for
     * this driver and always returns null.
     */
    public PreparedStatement prepareStatement(String sqlCommand, 
                                              int resultSetType, int resultSetConcurrency)  throws SQLException 
    {
        return null;
    }
    
    /**
     * Returns null in the same way as the three-argument overload.
     */
    public PreparedStatement prepareStatement(String sqlCommand, 
                                              int resultSetType, int resultSetConcurrency, 
                                              int resultSetHoldability) throws SQLException
    {
        return null;
    }
    
    /**
     * Creates an SplunkStatement for sending queries to the data server.
     * 
     * @param resultSetType
     * @param resultSetConcurrency
     * @param resultSetHoldability
     * @return the newly created SplunkStatement
     * @throws SQLException if the result set type or concurrency is not supported
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException 
    {
        // Only scroll-sensitive types and updatable concurrency are rejected; every other type and
        // concurrency value is accepted.
        if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)
            throw new SQLException(SplunkDriver.getResources().getString("nosupportScrollSensitive"));
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
            throw new SQLException(SplunkDriver.getResources().getString("nosupportConcurUpdatable"));
        // Holdability is checked nowhere and is not passed on to the statement.
        return new SplunkStatement(this, connection, resultSetType, resultSetConcurrency);
    }
    public DatabaseMetaData getMetaData()  throws SQLException {
        // Each call builds a new metadata object over the same server connection.
        return new SplunkDatabaseMetaData(this, connection);
    }
}
