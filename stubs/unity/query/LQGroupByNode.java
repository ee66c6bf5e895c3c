// Stand-in for the unity library: GROUP BY over its input node.
package unity.query;

public class LQGroupByNode extends LQNode {
    public LQGroupByNode(LQNode input) {
        super(0, null, input);
    }
}
