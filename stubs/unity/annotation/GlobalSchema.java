// Stand-in for the unity library: the source databases a query may use.
package unity.annotation;

import java.io.InputStream;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GlobalSchema {
    private LinkedHashMap<String, SourceDatabase> databases = new LinkedHashMap<String, SourceDatabase>();

    public void addDatabase(SourceDatabase db) { databases.put(db.getDatabaseName(), db); }

    /** The stand-in's schemas hold no foreign keys or joins, so there is nothing to link. */
    public void linkForeignKeysAndJoinsAll() { }

    public ArrayList<SourceTable> getTables() {
        ArrayList<SourceTable> all = new ArrayList<SourceTable>();
        for (SourceDatabase db : databases.values())
            for (SourceTable t : db.getTables()) all.add(t);
        return all;
    }

    /** Returns the table of this name in any database, or null. */
    public SourceTable getTable(String name) {
        for (SourceDatabase db : databases.values())
            if (db.getTable(name) != null) return db.getTable(name);
        return null;
    }

    /** Reads a database written by SourceDatabase.exportXML. */
    public SourceDatabase importSchema(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        SourceDatabase db = new AnnotatedSourceDatabase(root.getAttribute("alias"), root.getAttribute("name"),
            root.getAttribute("connection"), "", root.getAttribute("url"), root.getAttribute("driver"), '"');
        NodeList tables = root.getElementsByTagName("table");
        for (int i = 0; i < tables.getLength(); i++) {
            Element te = (Element) tables.item(i);
            SourceTable table = new SourceTable(te.getAttribute("name"), db);
            NodeList fields = te.getElementsByTagName("field");
            for (int j = 0; j < fields.getLength(); j++) {
                Element f = (Element) fields.item(j);
                table.addField(new SourceField(null, null, table.getTableName(), f.getAttribute("name"),
                    JDBCType.valueOf(f.getAttribute("type")).getVendorTypeNumber(), f.getAttribute("type"),
                    Integer.parseInt(f.getAttribute("size")), 0, 0, 0, "", null, 0, j + 1, "YES"));
            }
            db.addTable(table);
        }
        return db;
    }
}
