// Stand-in for the unity library: a table of a source database and its fields.
package unity.annotation;

import java.util.ArrayList;
import java.util.Iterator;

public class SourceTable {
    private String tableName;
    private SourceDatabase database;
    private ArrayList<SourceField> fields = new ArrayList<SourceField>();

    public SourceTable(String tableName, SourceDatabase database) {
        this.tableName = tableName;
        this.database = database;
    }

    public String getTableName() { return tableName; }
    public SourceDatabase getDatabase() { return database; }
    public Iterator<SourceField> fieldIterator() { return fields.iterator(); }
    public void addField(SourceField field) { fields.add(field); }

    /** Returns the field with this name (case ignored), or null. */
    public SourceField getField(String name) {
        for (SourceField f : fields)
            if (f.getColumnName().equalsIgnoreCase(name)) return f;
        return null;
    }
}
