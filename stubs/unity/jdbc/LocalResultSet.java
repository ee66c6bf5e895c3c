// Stand-in for the unity library: a result set over rows held in memory.
package unity.jdbc;

import java.util.ArrayList;

import org.h2.tools.SimpleResultSet;

import unity.annotation.SourceField;

public class LocalResultSet extends SimpleResultSet {
    public LocalResultSet(ArrayList<ArrayList<Object>> rows, String[] names, ArrayList<SourceField> fields) {
        for (int i = 0; i < names.length; i++)
            addColumn(names[i], fields.get(i).getDataType(), fields.get(i).getColumnDisplaySize(), 0);
        for (ArrayList<Object> row : rows)
            addRow(row.toArray());
    }
}
