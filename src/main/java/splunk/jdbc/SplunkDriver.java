package splunk.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import unity.generic.jdbc.DriverImpl;
import unity.jdbc.UnityDriver;

public class SplunkDriver extends DriverImpl {
    
    /**
     * SplunkConnection and SplunkStatement read their error messages from this bundle, which the
     * static block loads.
     */
    protected static ResourceBundle getResources()
    {
        return resources;
    }
    
    /**
     * The +12 offset in connect covers only "jdbc:splunk:", so changing this prefix means changing
     * that offset too.
     */
    public final static String URL_PREFIX = "jdbc:splunk://";
    public final static int STRING_MAX_FIELD_SIZE = 10000000;

    static {
          // The bundle is loaded before registration so the failure message thrown below can
          // already be read from it.
          resources = ResourceBundle.getBundle("resources/splunk", locale);
	try {
            DriverManager.registerDriver(new SplunkDriver());
        }		    
        catch(SQLException E) {
            throw new RuntimeException(resources.getString("registerError") + E);
        };
    }
    
    public SplunkDriver() {
        _MAJORVERSION = 0;
        _MINORVERSION = 1;
    }
       
     /**
     * Returns true if this driver understands this url format
     */
    public boolean acceptsURL(String url) throws SQLException {
        if(((url.toLowerCase()).indexOf(URL_PREFIX)) >= 0) {            
            return true;
        }
        return false;        
    }
    
    /*
     * Returns the SplunkConnection class to the driver manager
     */
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null rather than throwing lets DriverManager try other registered drivers for
        // a URL this one does not accept.
        if (acceptsURL(url) == false) return null;
        
        // When info is given, pairs parsed from the URL and the defaults below are written into
        // the caller's own Properties object.
        Properties props = info;
        if (props == null) props = new Properties();
        // Skips "jdbc:splunk:" and keeps the leading "//"
        String datasource = url.substring(url.toLowerCase().indexOf(URL_PREFIX)+12);
        
        int propertyindex = datasource.indexOf("?");
        if (propertyindex > 0) {
            String propertiesstring = datasource.substring(propertyindex+1);
            StringTokenizer propertiesTokenizer = new StringTokenizer(propertiesstring, "=&;");
            
            while (propertiesTokenizer.hasMoreTokens()) {
                String propname = propertiesTokenizer.nextToken();
                if (propertiesTokenizer.hasMoreTokens()) {
                    String propvalue = propertiesTokenizer.nextToken();
                    props.put(propname, propvalue);
                    if (propname.equals("debug")) {
                        if (propvalue.equals("1") || propvalue.equalsIgnoreCase("true") ) {
                            // DEBUG is a static flag shared by every connection; a URL can switch
                            // it on, but nothing here switches it back off.
                            UnityDriver.DEBUG = true;
                        }
                    } else if (propname.equalsIgnoreCase("log")) {
                        // The name is matched in any case, so "LOG=x" is stored under both "LOG"
                        // and "log", and "log" is the key read below.
                        props.setProperty("log", propvalue);
                    }
                }
            }
            datasource = datasource.substring(0, propertyindex);
        }        
        
            			
        String logfile = props.getProperty("log");
        if ( (logfile != null) && !logfile.equals("") )
            UnityDriver.initializeLog(logfile);        
            
        // containsKey ignores any defaults table inside the Properties, while the schema check
        // below uses getProperty, which consults it.
        if (!props.containsKey("rebuildschema")) {
            props.put("rebuildschema","false");
        }
        
        if (props.getProperty("schema") == null) {
            props.put("schema", "splunk_schema.xml");
        }
        
        return new SplunkConnection(datasource, props);        
    }
      
    /**
     * Return the allowable properties
     *
     */
    public DriverPropertyInfo[] getPropertyInfo(String from, Properties info) throws SQLException {
        // The seven arrays are parallel and read by the same index, so adding or reordering a
        // property means updating every one of them in step; only "user" is marked required.
        String[]    reqProperties = {"debug", "user", "password", "cursor", "encoding", "schema","rebuildschema"};
        String[]    defaultVal = {"false",
                                  "",
                                  "",
                                  "client",
                                  "utf-8",
                                  "",
                                  "false"};
        String[][]  property_options = {{"true", "false"},
                                        {},
                                        {},
                                        {"client", "server"},
                                        {"utf-8"},
                                        {},
                                        {"true","false"}
                                       };
                                       
        String      
            debug =           "The debug property will cause the driver to print out debug information to the console " +
                              "during its operation.",

            user =            "User name for connection.",
            
            password=         "Password for connection.",
            
            scrollcursor =    "For scrollable ResultSets, should the cursor be on the client or server.",
            
            encoding =        "Character encoding used.",
            
            schema =          "Location of schema as a URI.",
            
            rebuildschema =   "If true, rebuilds schema for connection.  If false, uses existing cached schema if available.  Uses location provided in schema property.";
            
        String[] property_descr = 
            {debug, 
             user, 
             password, 
             scrollcursor, 
             encoding, 
             schema,
             rebuildschema
            };
        boolean[] req = {false, 
                         true, 
                         false, 
                         false, 
                         false, 
                         false,
                         false
                         };
        DriverPropertyInfo[]    dpi = new DriverPropertyInfo[reqProperties.length];
        for (int i=0; i < reqProperties.length; i++) {
            dpi[i] = new DriverPropertyInfo(
                                reqProperties[i],
                                defaultVal[i]);
            
            // A value already present in info replaces the listed default; for example, info
            // holding cursor=server reports server instead of client.
            if (info != null && info.containsKey(reqProperties[i])) {
                dpi[i].value = info.getProperty(reqProperties[i]);
            }
            
            dpi[i].description = property_descr[i];
            dpi[i].choices = property_options[i];
            dpi[i].required = req[i];
        }
        return dpi;
    }
}
