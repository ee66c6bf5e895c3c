// Stand-in for the unity library: the SELECT list over its input node.
package unity.query;

import java.util.ArrayList;

import unity.operators.Operator;
import unity.operators.Projection;

public class LQProjNode extends LQNode {
    private ArrayList<LQExprNode> expressions;
    private boolean selectAll;

    public LQProjNode(LQNode input, ArrayList<LQExprNode> expressions) {
        super(0, null, input);
        this.expressions = expressions;
    }

    public ArrayList<LQExprNode> getExpressions() { return expressions; }
    public boolean isSelectAll() { return selectAll; }
    public void setSelectAll(boolean selectAll) { this.selectAll = selectAll; }

    /** Builds the projection over the input operator; its relation becomes this node's output. */
    public Operator buildOperator(Operator[] inputs, GlobalQuery query, Object options) {
        Operator op = new Projection(inputs[0], expressions);
        outputRelation = op.getOutputRelation();
        return op;
    }
}
