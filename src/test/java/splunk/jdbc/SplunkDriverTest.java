package splunk.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import splunk.query.SplunkBuilder;
import splunk.query.SplunkQuery;
import standin.StandInServer;
import unity.annotation.GlobalSchema;
import unity.engine.Tuple;
import unity.io.FileManager;
import unity.operators.Operator;
import unity.parser.GlobalParser;
import unity.jdbc.UnityDriver;

class SplunkDriverTest {
    static HttpServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = StandInServer.start(0, "admin", "changeme", new File("stubs/data"));
        // Every setting after host and port rides in the query string, so connect only appends
        // more pairs starting with &.
        url = "jdbc:splunk://localhost:" + server.getAddress().getPort() + "?user=admin&password=changeme";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static Connection connect(String props) throws SQLException {
        return DriverManager.getConnection(url + props, new Properties());
    }

    static Connection connect() throws SQLException {
        return connect("&schema=stubs/data/splunk_schema.xml");
    }

    /** The column labels, then each row, with values joined by "|". */
    static List<String> rows(ResultSet rs) throws SQLException {
        List<String> out = new ArrayList<String>();
        int n = rs.getMetaData().getColumnCount();
        // On the first pass out is empty, so rs.next() is not called and the labels are written;
        // each later pass advances the cursor, so a result of two rows gives three entries.
        while (out.isEmpty() || rs.next()) {
            StringBuilder line = new StringBuilder();
            for (int i = 1; i <= n; i++)
                line.append(i > 1 ? "|" : "").append(out.isEmpty() ? rs.getMetaData().getColumnLabel(i) : rs.getString(i));
            out.add(line.toString());
        }
        return out;
    }

    static List<String> query(String sql) throws SQLException {
        return rows(connect().createStatement().executeQuery(sql));
    }

    @Test
    void connectsWithUrlPropertiesAndAnswersValidationQuery(@TempDir File dir) throws Exception {
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver.acceptsURL("JDBC:SPLUNK://host:8089"));
        assertFalse(driver.acceptsURL("jdbc:mysql://host"));
        assertEquals("0.1", driver.getMajorVersion() + "." + driver.getMinorVersion());
        Properties info = new Properties();
        info.setProperty("schema", "my.xml");
        // The indexes follow the order in which the driver lists its properties: entry 5 is
        // schema, which takes its value from info, and entry 1 is marked required.
        DriverPropertyInfo[] dpi = driver.getPropertyInfo(url, info);
        assertEquals("my.xml", dpi[5].value);
        assertTrue(dpi[1].required);

        // The finally block restores System.out and clears the static UnityDriver.DEBUG, so the
        // debug connection opened here does not change output or logging for later tests.
        PrintStream out = System.out;
        File log = new File(dir, "driver.log");
        try {
            Connection c = connect("&schema=stubs/data/splunk_schema.xml&debug=true&log=" + log);
            // A SELECT with no FROM is still answered, and its unnamed column is labelled Field1.
            assertEquals(List.of("Field1", "1"), rows(c.createStatement().executeQuery("SELECT 1")));
            assertEquals("admin", c.getClientInfo("user"));
            assertEquals("false", c.getClientInfo("rebuildschema"));
        } finally {
            System.setOut(out);
            UnityDriver.DEBUG = false;
        }
        assertTrue(Files.readString(log.toPath()).contains("Data set to connect to"));
    }

    @Test
    void splunkAnswersProjectionOrderAndLimit() throws SQLException {
        Statement s = connect().createStatement();
        // Sorting status in descending order puts 503, 500 and 404 first, LIMIT 3 keeps them, and
        // the header shows the alias code.
        assertEquals(List.of("host|code", "web03|503", "web01|500", "web02|404"),
            rows(s.executeQuery("SELECT host, status AS code FROM main ORDER BY status DESC LIMIT 3")));
        // The statement's query string ends with the table and the parameter map sent to Splunk,
        // here a limit of 3 and a descending order by status.
        assertTrue(((SplunkStatement) s).getQueryString().endsWith("main {__limit=3, __order_by_desc=status}"));
        assertEquals(List.of("method|bytes", "GET|512", "GET|256"),
            rows(s.executeQuery("SELECT method, bytes FROM main ORDER BY bytes DESC LIMIT 2 OFFSET 1")));
        // Naming one column twice, once under an alias, still gives a SplunkResultSet with both
        // columns filled.
        ResultSet twice = s.executeQuery("SELECT host, host AS h FROM main LIMIT 2");
        assertInstanceOf(SplunkResultSet.class, twice);
        assertEquals(List.of("host|h", "web01|web01", "web02|web02"), rows(twice));
        // setMaxRows stays on the statement: the next query, which has no LIMIT, stops at two
        // rows, and the one after it, with LIMIT 10, also yields the header plus two rows.
        s.setMaxRows(2);
        assertEquals(List.of("host|status", "web01|200", "web02|404"), rows(s.executeQuery("SELECT host, status FROM main")));
        assertEquals(3, rows(s.executeQuery("SELECT host FROM main ORDER BY host LIMIT 10")).size());
    }

    @Test
    void refusesScrollSensitiveUpdatableAndUpdates() throws SQLException {
        Connection c = connect();
        SQLException e = assertThrows(SQLException.class, () -> c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY));
        assertEquals("Scroll-sensitive result sets are not supported.", e.getMessage());
        e = assertThrows(SQLException.class, () -> c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
        assertEquals("Updatable result sets are not supported.", e.getMessage());
        // The statement starts with a space, which the message keeps after the colon and its own
        // space.
        e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate(" select host from main"));
        assertEquals("executeUpdate cannot run a query; use executeQuery:  select host from main", e.getMessage());
        e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("UPDATE main SET host = 'x'"));
        assertEquals("Splunk does not support updates: UPDATE main SET host = 'x'", e.getMessage());
    }

    @Test
    void rebuildsSchemaFileAndLoadsItAgain(@TempDir File dir) throws Exception {
        File schema = new File(dir, "schema.xml");
        // With rebuildschema=true the connection writes the schema file, and the file names this
        // driver's class.
        connect("&rebuildschema=true&schema=" + schema);
        assertTrue(Files.readString(schema.toPath()).contains("driver=\"splunk.jdbc.SplunkDriver\""));
        // A fixed old modification time lets the next check tell whether loading the file wrote it
        // again.
        schema.setLastModified(1000000000000L);
        connect("&schema=" + schema);
        assertEquals(1000000000000L, schema.lastModified(), "a loaded schema is not written again");
        // A file that is not XML makes the next connection rebuild it rather than fail.
        Files.writeString(schema.toPath(), "not xml");
        connect("&schema=" + schema);
        assertTrue(Files.readString(schema.toPath()).startsWith("<database"), "a bad schema is rebuilt");
    }

    @Test
    void metadataListsSchemaTablesAndColumns() throws SQLException {
        DatabaseMetaData md = connect().getMetaData();
        // Only the schema's tables, hosts and main, appear, because SplunkDatabaseMetaData asks
        // for schema public whatever pattern is passed; the columns follow the schema file's
        // order.
        assertEquals(List.of("TABLE_NAME", "hosts", "main"), column(md.getTables(null, null, "%", new String[] {"TABLE"}), "TABLE_NAME"));
        assertEquals(List.of("COLUMN_NAME", "host", "status", "bytes", "method"), column(md.getColumns(null, null, "main", "%"), "COLUMN_NAME"));
    }

    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> out = new ArrayList<String>(List.of(name));
        while (rs.next()) out.add(rs.getString(name));
        return out;
    }

    @Test
    void queryWithoutProjectionReturnsTheScan() throws Exception {
        GlobalSchema schema = new GlobalSchema();
        schema.addDatabase(schema.importSchema(FileManager.openInputFile("stubs/data/splunk_schema.xml")));
        // Builds a SplunkQuery without the driver, from a URL that lacks the jdbc:splunk prefix,
        // and takes the user and password from the connection's client info.
        SplunkQuery query = new SplunkBuilder("//localhost:" + server.getAddress().getPort(), new GlobalParser(false, false)
            .parse("SELECT host, status FROM main LIMIT 1", schema).getLogicalQueryTree().getRoot()).toQuery();
        query.setProperties(connect().getClientInfo());
        // With the projection cleared, run still returns the scanned row of main, limited to one
        // by LIMIT 1.
        query.setProjection(null);
        Operator op = query.run();
        Tuple row = new Tuple(query.getRelation());
        assertTrue(op.next(row));
        assertArrayEquals(new Object[] {"web01", "200"}, row.getValues());
    }

    @Test
    void wrongPasswordIsAnError() {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("changeme", "wrong")
            + "&schema=stubs/data/splunk_schema.xml", new Properties()).createStatement().executeQuery("SELECT host FROM main"));
        assertTrue(e.getMessage().contains("401"), e.getMessage());
    }

    @Test
    void unityAnswersWhatSplunkCannot() throws SQLException {
        // AND binds tighter than OR, so a row matches if it is a GET with status over 300 or if
        // its bytes are under 50.
        assertEquals(List.of("host|status", "web02|301", "web02|404", "web03|503"),
            query("SELECT host, status FROM main WHERE method = 'GET' AND status > 300 OR bytes < 50 ORDER BY bytes DESC"));
        assertEquals(List.of("host|n", "web01|2", "web02|2", "web03|2"),
            query("SELECT host, COUNT(*) AS n FROM main GROUP BY host ORDER BY host"));
        assertEquals(List.of("method", "GET", "POST"), query("SELECT DISTINCT method FROM main ORDER BY method"));
        assertEquals(List.of("n|host", "10|web01"), query("SELECT 10 AS n, host FROM main ORDER BY host LIMIT 1"));
        // The join needs both tables, main and hosts, combined on host.
        assertEquals(List.of("host|region", "web01|east", "web03|east"),
            query("SELECT m.host, h.region FROM main m JOIN hosts h ON m.host = h.host WHERE m.status = 200 ORDER BY m.host"));
        SQLException e = assertThrows(SQLException.class, () -> query("SELECT * FROM nope"));
        assertTrue(e.getMessage().contains("Unknown table: nope"), e.getMessage());
    }
}
