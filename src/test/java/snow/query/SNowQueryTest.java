package snow.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import unity.annotation.GlobalSchema;
import unity.engine.Tuple;
import unity.io.FileManager;
import unity.operators.Operator;
import unity.parser.GlobalParser;
import unity.query.GlobalQuery;

class SNowQueryTest {
    @Test
    void runFetchesAskedColumnsInOrderAndLimited() throws Exception {
        // Port 0 takes any free port, and the query URL reads the chosen one back from the
        // server's address.
        HttpServer server = StandInServer.start(0, "admin", "changeme", new File("stubs/data"));
        try {
            GlobalSchema schema = new GlobalSchema();
            schema.addDatabase(schema.importSchema(FileManager.openInputFile("stubs/data/snow_schema.xml")));
            Properties prop = new Properties();
            prop.setProperty("user", "admin");
            prop.setProperty("password", "changeme");
            GlobalQuery gq = new GlobalParser(false, false)
                .parse("SELECT number, state AS status FROM incident ORDER BY priority DESC LIMIT 2 OFFSET 1", schema);
            SNowQuery query = SNowExample.build("http://localhost:" + server.getAddress().getPort(), gq, prop);
            Operator op = query.run();
            assertEquals("status", query.getRelation().getAttribute(1).getName());
            List<String> rows = new ArrayList<String>();
            Tuple row = new Tuple(query.getRelation());
            while (op.next(row)) rows.add(Arrays.toString(row.getValues()));
            assertEquals(List.of("[INC0002, In Progress]", "[INC0004, New]"), rows);

            // The query is built again from the same parsed query, and its first row must match
            // the earlier one, so clearing the projection changes the column names but not the
            // order, limit or offset.
            query = SNowExample.build("http://localhost:" + server.getAddress().getPort(), gq, prop);
            query.setProjection(null);
            op = query.run();
            assertEquals("state", query.getRelation().getAttribute(1).getName());
            assertTrue(op.next(row));
            assertEquals("[INC0002, In Progress]", Arrays.toString(row.getValues()));
        } finally {
            // This sits in finally so that a failed assertion still frees the port, and the delay
            // of 0 does not wait for open exchanges.
            server.stop(0);
        }
    }
}
