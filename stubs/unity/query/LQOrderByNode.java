// Stand-in for the unity library: ORDER BY over its input node.
package unity.query;

import java.util.ArrayList;

public class LQOrderByNode extends LQNode {
    private ArrayList<LQNode> orders;
    private ArrayList<String> directions;

    public LQOrderByNode(LQNode input, ArrayList<LQNode> orders, ArrayList<String> directions) {
        super(0, null, input);
        this.orders = orders;
        this.directions = directions;
    }

    public int getOrderNumChildren() { return orders.size(); }
    public LQNode getOrderChild(int i) { return orders.get(i); }
    /** "ASC" or "DESC". */
    public String getDirection(int i) { return directions.get(i); }
}
