// Stand-in for the unity library: a query's reference to a schema table.
package unity.query;

import unity.annotation.SourceTable;

public class GQTableRef {
    private SourceTable table;

    public GQTableRef(SourceTable table) {
        this.table = table;
    }

    public SourceTable getTable() { return table; }
    public String toString() { return table.getTableName(); }
}
