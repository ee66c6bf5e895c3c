// Stand-in for the unity library: a forward-only result set whose rows are pulled from a TableData.
package unity.generic.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.SimpleResultSet;
import org.h2.tools.SimpleRowSource;

import splunk.jdbc.SplunkResultSetMetaData;
import unity.engine.Relation;
import unity.engine.TableData;
import unity.engine.Tuple;

public class ResultSetImpl extends SimpleResultSet {
    protected Relation relation;
    protected SplunkResultSetMetaData meta;
    protected TableData rows;
    protected String[] columnHeaders;
    protected Statement stmt;
    protected int cursor, _resultSetType;
    protected Tuple currentRow;

    public ResultSetImpl() {
        this(new Rows());
    }

    private ResultSetImpl(Rows source) {
        super(source);
        source.owner = this;
    }

    /** Called by next(): the columns are set up on the first row, then the row is read into currentRow. */
    private Object[] readRow() throws SQLException {
        if (cursor++ == 0)
            for (int i = 0; i < columnHeaders.length; i++)
                addColumn(columnHeaders[i], meta.getColumnType(i + 1), meta.getPrecision(i + 1), 0);
        return rows.next(currentRow) ? currentRow.getValues() : null;
    }

    public ResultSetMetaData getMetaData() { return meta; }
    public Statement getStatement() { return stmt; }

    private static class Rows implements SimpleRowSource {
        ResultSetImpl owner;

        public Object[] readRow() throws SQLException { return owner.readRow(); }
        public void close() { }
        public void reset() { }
    }
}
