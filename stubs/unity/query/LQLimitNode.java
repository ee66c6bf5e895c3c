// Stand-in for the unity library: LIMIT [OFFSET] over its input node.
package unity.query;

public class LQLimitNode extends LQNode {
    private int start, count;
    private boolean offset;

    public LQLimitNode(LQNode input, int start, int count, boolean offset) {
        super(0, null, input);
        this.start = start;
        this.count = count;
        this.offset = offset;
    }

    public boolean hasOffset() { return offset; }
    public int getStart() { return start; }
    public int getCount() { return count; }
}
