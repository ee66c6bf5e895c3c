// Stand-in for the unity library: scans tuples held in a list.
package unity.operators;

import java.util.ArrayList;

import unity.engine.Relation;
import unity.engine.Tuple;

public class ArrayListScan extends Operator {
    private ArrayList tuples;
    private int position;

    public ArrayListScan(ArrayList tuples, Relation relation) {
        this.tuples = tuples;
        outputRelation = relation;
    }

    public boolean next(Tuple tuple) {
        if (position >= tuples.size()) return false;
        tuple.setValues(((Tuple) tuples.get(position++)).getValues());
        return true;
    }
}
