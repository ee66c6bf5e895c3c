// Stand-in for the unity library: an operator that produces the rows of its output relation.
package unity.operators;

import java.sql.SQLException;

import unity.engine.Relation;
import unity.engine.Tuple;

public abstract class Operator {
    protected Relation outputRelation;

    /** Fills the tuple with the next row; false when there are no more. */
    public abstract boolean next(Tuple tuple) throws SQLException;

    public Relation getOutputRelation() { return outputRelation; }
}
