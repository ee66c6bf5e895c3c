package splunk.jdbc;

import org.h2.tools.SimpleResultSet;

import unity.engine.Attribute;
import unity.engine.Relation;

/**
 * Describes the columns of a Splunk result set: the names and types of its relation.
 */
public class SplunkResultSetMetaData extends SimpleResultSet {
    private String[] columnHeaders;

    public SplunkResultSetMetaData(Relation relation) {
        columnHeaders = new String[relation.getNumAttributes()];
        for (int i = 0; i < columnHeaders.length; i++) {
            Attribute attr = relation.getAttribute(i);
            columnHeaders[i] = attr.getName();
            addColumn(attr.getName(), attr.getType(), attr.getSize(), 0);
        }
    }

    public String[] getColumnHeaders() {
        return columnHeaders;
    }
}
