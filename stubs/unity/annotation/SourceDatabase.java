// Stand-in for the unity library: the model of one source database and its tables.
package unity.annotation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.JDBCType;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SourceDatabase {
    protected String alias, databaseName, connectionName, url, driver;
    protected int databaseId;
    private LinkedHashMap<String, SourceTable> tables = new LinkedHashMap<String, SourceTable>();

    public String getDatabaseName() { return databaseName; }
    public String getConnectionName() { return connectionName; }
    public void setJavaDriverClassName(String driver) { this.driver = driver; }
    public void setDatabaseId(int id) { databaseId = id; }
    public Iterable<SourceTable> getTables() { return tables.values(); }
    public void addTable(SourceTable table) { tables.put(table.getTableName().toLowerCase(), table); }
    public SourceTable getTable(String name) { return tables.get(name.toLowerCase()); }

    /** Writes the plain XML that GlobalSchema.importSchema reads. */
    public void exportXML(File file) throws IOException {
        PrintWriter out = new PrintWriter(file, "UTF-8");
        out.println("<database alias=\"" + alias + "\" name=\"" + databaseName + "\" connection=\"" + connectionName
            + "\" url=\"" + url + "\" driver=\"" + driver + "\">");
        for (SourceTable t : getTables()) {
            out.println("    <table name=\"" + t.getTableName() + "\">");
            for (Iterator<SourceField> it = t.fieldIterator(); it.hasNext(); ) {
                SourceField f = it.next();
                out.println("        <field name=\"" + f.getColumnName() + "\" type=\""
                    + JDBCType.valueOf(f.getDataType()).getName() + "\" size=\"" + f.getColumnDisplaySize() + "\"/>");
            }
            out.println("    </table>");
        }
        out.println("</database>");
        out.close();
    }
}
