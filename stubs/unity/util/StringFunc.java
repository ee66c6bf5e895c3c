// Stand-in for the unity library: identifier and query text helpers.
package unity.util;

import java.util.regex.Matcher;

import unity.query.LimitInfo;

public class StringFunc {
    /** Splits a qualified identifier such as "table.field" into its parts. */
    public static String[] divideId(String id) { return id.split("\\."); }

    public static String delimitName(String name, char quote) { return quote + name + quote; }

    /** Sets the query's LIMIT row count to the given one, adding the clause where there is none. */
    public static String replaceLimit(String sql, LimitInfo limit) {
        Matcher m = LimitInfo.LIMIT.matcher(sql);
        if (!m.find()) return sql + " LIMIT " + limit.rowCount;
        return sql.substring(0, m.start(1)) + limit.rowCount + sql.substring(m.end(1));
    }
}
