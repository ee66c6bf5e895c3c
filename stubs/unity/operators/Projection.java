// Stand-in for the unity library: keeps the selected fields of its input's rows, named by their aliases.
package unity.operators;

import java.sql.SQLException;
import java.util.ArrayList;

import unity.engine.Attribute;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.query.GQFieldRef;
import unity.query.LQExprNode;

public class Projection extends Operator {
    private Operator input;
    private int[] index;

    /** Each expression is a field (100) or an alias (103) of one. */
    public Projection(Operator input, ArrayList<LQExprNode> expressions) {
        this.input = input;
        Relation in = input.getOutputRelation();
        index = new int[expressions.size()];
        Attribute[] attrs = new Attribute[index.length];
        for (int i = 0; i < index.length; i++) {
            LQExprNode e = expressions.get(i);
            LQExprNode field = e.getType() == 103 ? (LQExprNode) e.getChild(0) : e;
            index[i] = in.getAttributeIndexByName(((GQFieldRef) field.getContent()).getField().getColumnName());
            Attribute a = in.getAttribute(index[i]);
            attrs[i] = new Attribute(e.getType() == 103 ? (String) e.getContent() : a.getName(), a.getType(), a.getSize());
        }
        outputRelation = new Relation(attrs);
    }

    public boolean next(Tuple tuple) throws SQLException {
        Tuple row = new Tuple(input.getOutputRelation());
        if (!input.next(row)) return false;
        Object[] values = new Object[index.length];
        for (int i = 0; i < index.length; i++) values[i] = row.getValues()[index[i]];
        tuple.setValues(values);
        return true;
    }
}
