// Stand-in for the unity library: a query's reference to a schema field; its text is the column name.
package unity.query;

import unity.annotation.SourceField;

public class GQFieldRef {
    private SourceField field;

    public GQFieldRef(SourceField field) {
        this.field = field;
    }

    public SourceField getField() { return field; }
    public String toString() { return field.getColumnName(); }
}
