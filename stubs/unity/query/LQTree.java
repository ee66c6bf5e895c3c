// Stand-in for the unity library: the logical query tree of a parsed query.
package unity.query;

public class LQTree {
    private LQNode root;

    public LQTree(LQNode root) {
        this.root = root;
    }

    public LQNode getRoot() { return root; }
    public void print() { root.print(""); }
}
