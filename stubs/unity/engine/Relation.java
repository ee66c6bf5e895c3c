// Stand-in for the unity library: the attributes of a row, with named properties.
package unity.engine;

import java.util.HashMap;

public class Relation {
    private Attribute[] attributes;
    private HashMap<String, String> properties = new HashMap<String, String>();

    public Relation(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public String getProperty(String name) { return properties.get(name); }
    public void setProperty(String name, String value) { properties.put(name, value); }
    public int getNumAttributes() { return attributes.length; }
    public Attribute getAttribute(int index) { return attributes[index]; }

    /** Returns the index of the attribute with this name (case ignored), or -1. */
    public int getAttributeIndexByName(String name) {
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getName().equalsIgnoreCase(name)) return i;
        return -1;
    }
}
