// Stand-in for the unity library: a condition: 110 OR, 111 AND, 112 NOT, 118 XOR, 126 any other (content its text).
package unity.query;

public class LQCondNode extends LQNode {
    public LQCondNode(int type, Object content, LQNode... children) {
        super(type, content, children);
    }
}
