package splunk.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import unity.query.GlobalQuery;

/**
 * Placeholder for prepared statements, which are not currently supported.
 * 
 */
public class SplunkPreparedStatement {
    protected GlobalQuery gq;

    // Prepared statements are not supported; always returns null.
    public ResultSet executeQuery() throws SQLException {
        return null;
    }
}
