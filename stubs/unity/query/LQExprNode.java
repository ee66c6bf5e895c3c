// Stand-in for the unity library: an expression: 100 field, 103 AS (content the alias), 120 function, 126 other.
package unity.query;

public class LQExprNode extends LQNode {
    public LQExprNode(int type, Object content, LQNode... children) {
        super(type, content, children);
    }
}
