// Stand-in for the unity library: the LIMIT clause of a query text.
package unity.query;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LimitInfo {
    /** Group 1 is the row count. */
    public static final Pattern LIMIT = Pattern.compile("(?i)\\bLIMIT\\s+(\\d+)");
    public boolean hasLimit;
    public int rowCount;

    public static LimitInfo parse(String sql) {
        LimitInfo info = new LimitInfo();
        Matcher m = LIMIT.matcher(sql);
        info.hasLimit = m.find();
        if (info.hasLimit) info.rowCount = Integer.parseInt(m.group(1));
        return info;
    }
}
