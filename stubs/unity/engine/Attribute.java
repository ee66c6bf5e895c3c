// Stand-in for the unity library: a named, typed column of a Relation.
package unity.engine;

import unity.query.GQFieldRef;

public class Attribute {
    private String name;
    private int type;
    private int size;
    private GQFieldRef reference;

    public Attribute(String name, int type, int size) {
        this(name, type, size, null);
    }

    public Attribute(String name, int type, int size, GQFieldRef reference) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.reference = reference;
    }

    public String getName() { return name; }
    public int getType() { return type; }
    public int getSize() { return size; }
    public void setReference(GQFieldRef reference) { this.reference = reference; }
}
