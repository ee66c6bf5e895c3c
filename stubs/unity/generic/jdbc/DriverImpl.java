// Stand-in for the unity library: the common part of its JDBC drivers.
package unity.generic.jdbc;

import java.sql.Driver;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public abstract class DriverImpl implements Driver {
    protected static ResourceBundle resources;
    protected static Locale locale = Locale.getDefault();
    protected int _MAJORVERSION, _MINORVERSION;

    public int getMajorVersion() { return _MAJORVERSION; }
    public int getMinorVersion() { return _MINORVERSION; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
