// Stand-in for the unity library: the driver of the unity engine (jdbc:unity:...) and its debug switch.
package unity.jdbc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import unity.generic.jdbc.DriverImpl;

public class UnityDriver extends DriverImpl {
    /** When true, drivers print what they do. */
    public static boolean DEBUG = false;

    static {
        try {
            DriverManager.registerDriver(new UnityDriver());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends the debug output (standard output) to the end of this file. */
    public static void initializeLog(String file) throws SQLException {
        try {
            System.setOut(new PrintStream(new FileOutputStream(file, true), true));
        } catch (IOException e) {
            throw new SQLException("Cannot open log file " + file, e);
        }
    }

    public boolean acceptsURL(String url) { return url.startsWith("jdbc:unity:"); }
    public Connection connect(String url, Properties info) throws SQLException { return acceptsURL(url) ? new UnityConnection() : null; }
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
}
