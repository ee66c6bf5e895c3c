// Stand-in for the unity library: the rows of a statement, pulled from its server connection.
package unity.engine;

import java.sql.SQLException;

public class TableData {
    private IServerConnection con;
    private long statementId;
    private Relation relation;

    public TableData(IServerConnection con, boolean scrollable, long statementId) {
        this.con = con;
        this.statementId = statementId;
    }

    public void setRelation(Relation relation) { this.relation = relation; }

    /** Fills the tuple with the next row; false when there are no more. */
    public boolean next(Tuple tuple) throws SQLException {
        return con.next(statementId, tuple);
    }
}
