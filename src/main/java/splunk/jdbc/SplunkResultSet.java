package splunk.jdbc;

import java.sql.SQLException;

import unity.engine.Relation;
import unity.engine.TableData;
import unity.engine.Tuple;
import unity.generic.jdbc.ResultSetImpl;

public class SplunkResultSet extends ResultSetImpl {
    public SplunkResultSet(TableData tuples, Relation relation, int resultSetType, SplunkStatement stmt) throws SQLException {
        this.relation = relation;
        // Metadata is built first because columnHeaders is read from it; both describe the same
        // relation as the rows.
        this.meta = new SplunkResultSetMetaData(relation);
    	this.rows = tuples;
    	this.columnHeaders = meta.getColumnHeaders();
    	this.stmt = stmt;
    	cursor = 0;
    	// One Tuple shaped by the relation is allocated up front to hold the current row.
    	currentRow = new Tuple(relation);
    	_resultSetType = resultSetType;
    }
    
    /**
     * Moves the cursor down one row from its current position.
     * 
     * @return true if the new current row is valid; false if there are no more rows
     * @throws SQLException 
     */
    public boolean next() throws SQLException {
    	// Adds no behaviour of its own; all cursor movement is in ResultSetImpl.
    	return super.next();
    }
}
