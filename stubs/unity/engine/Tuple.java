// Stand-in for the unity library: one row of values of a Relation.
package unity.engine;

public class Tuple {
    private Object[] values;

    public Tuple(Relation relation) {
        values = new Object[relation.getNumAttributes()];
    }

    public Object[] getValues() { return values; }
    public void setValues(Object[] values) { this.values = values; }
}
