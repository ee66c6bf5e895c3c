// Stand-in for the unity library: DISTINCT over its input node.
package unity.query;

public class LQDupElimNode extends LQNode {
    public LQDupElimNode(LQNode input) {
        super(0, null, input);
    }
}
