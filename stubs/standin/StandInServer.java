// Stand-in for the Splunk and ServiceNow servers: one HTTP server answering Splunk's search export
// endpoint and ServiceNow's Table API from the CSV files of a folder (a table a file, header = field
// names), for the user and password it is started with.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
    /** Arguments: port, user, password and the data folder (default stubs/data). */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], new File(args.length > 3 ? args[3] : "stubs/data"));
        System.out.println("Stand-in Splunk and ServiceNow server on http://localhost:" + args[0]);
    }

    /** Starts the server on this port of localhost (0: any free one). */
    public static HttpServer start(int port, String user, String password, final File dir) throws IOException {
        final String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> {
            int code = 200;
            String body;
            try {
                String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
                if ("POST".equals(ex.getRequestMethod())) query = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                Map<String, String> params = params(query);
                if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    code = 401;
                    body = "{\"error\":\"Unauthorized\"}";
                } else if (path.equals("/services/search/jobs/export")) {
                    body = search(params.get("search"), dir);
                } else if (path.startsWith("/api/now/table/")) {
                    body = table(path.substring("/api/now/table/".length()), params, dir);
                } else {
                    code = 404;
                    body = "{\"error\":\"Not found\"}";
                }
            } catch (Exception e) {
                code = 400;
                body = new JSONObject().put("error", e.toString()).toString();
            }
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Runs a search pipeline of search index=T, sort [N] [-]F, head N and fields F1, F2: a JSON row a line. */
    static String search(String search, File dir) throws IOException {
        List<Map<String, String>> rows = null;
        // Each command reads only its last word, so search keeps just index= and sort ignores a
        // count, whereas real Splunk also filters on the other search terms and stops sort at the
        // count. Any command other than these four throws, which the handler answers with a 400.
        for (String command : search.split("\\|")) {
            String[] w = command.trim().split("[\\s,]+");
            String last = w[w.length - 1];
            if (w[0].equals("search")) rows = load(dir, last.substring("index=".length()));
            else if (w[0].equals("sort")) sort(rows, last.replace("-", ""), last.startsWith("-"));
            else if (w[0].equals("head")) rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(last)));
            else if (w[0].equals("fields")) rows = fields(rows, Arrays.asList(w).subList(1, w.length));
            else throw new IOException("Unknown search command: " + command);
        }
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) out.append(new JSONObject().put("result", row)).append('\n');
        return out.toString();
    }

    /** Answers the Table API: sysparm_fields, sysparm_limit, sysparm_offset and sysparm_query=ORDERBY[DESC]F. */
    static String table(String name, Map<String, String> params, File dir) throws IOException {
        List<Map<String, String>> rows = load(dir, name);
        // Only an ORDERBY or ORDERBYDESC prefix is read, and everything after it is taken as the
        // field name; the real Table API treats sysparm_query as an encoded query that can also
        // filter and can chain terms with ^.
        String order = params.get("sysparm_query");
        if (order != null && order.startsWith("ORDERBYDESC")) sort(rows, order.substring(11), true);
        else if (order != null && order.startsWith("ORDERBY")) sort(rows, order.substring(7), false);
        int offset = Math.min(rows.size(), Integer.parseInt(params.getOrDefault("sysparm_offset", "0")));
        int limit = Integer.parseInt(params.getOrDefault("sysparm_limit", "10000"));
        rows = rows.subList(offset, Math.min(rows.size(), offset + limit));
        if (params.get("sysparm_fields") != null) rows = fields(rows, Arrays.asList(params.get("sysparm_fields").split(",")));
        return new JSONObject().put("result", rows).toString();
    }

    static List<Map<String, String>> load(File dir, String table) throws IOException {
        List<String> lines = Files.readAllLines(new File(dir, table + ".csv").toPath());
        String[] header = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < header.length; i++) row.put(header[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    /** Sorts by the field, as numbers where both values are numbers. */
    static void sort(List<Map<String, String>> rows, final String field, boolean descending) {
        Comparator<Map<String, String>> c = (a, b) -> {
            try {
                return Double.compare(Double.parseDouble(a.get(field)), Double.parseDouble(b.get(field)));
            } catch (NumberFormatException e) {
                return a.get(field).compareTo(b.get(field));
            }
        };
        rows.sort(descending ? c.reversed() : c);
    }

    static List<Map<String, String>> fields(List<Map<String, String>> rows, List<String> names) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            Map<String, String> kept = new LinkedHashMap<String, String>();
            for (String name : names) if (row.containsKey(name)) kept.put(name, row.get(name));
            out.add(kept);
        }
        return out;
    }

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return params;
    }
}
