// Stand-in for the unity library: a node of the logical query tree; its first children are its inputs.
package unity.query;

import java.util.ArrayList;
import java.util.Arrays;

import unity.engine.Relation;

public class LQNode {
    /** Types of the plan nodes that have no class of their own. */
    public static final int TABLE = 1, SELECT = 2, JOIN = 3;

    protected int type;
    protected Object content;
    protected ArrayList<LQNode> children;
    protected Relation outputRelation;

    public LQNode(int type, Object content, LQNode... children) {
        this.type = type;
        this.content = content;
        this.children = new ArrayList<LQNode>(Arrays.asList(children));
    }

    public int getType() { return type; }
    public Object getContent() { return content; }
    public LQNode getChild(int i) { return children.get(i); }
    public int getNumChildren() { return children.size(); }
    public Relation getOutputRelation() { return outputRelation; }
    public void setOutputRelation(Relation relation) { outputRelation = relation; }

    public String toString() { return content == null ? "" : content.toString(); }

    void print(String indent) {
        System.out.println(indent + getClass().getSimpleName() + " " + type + " " + this);
        for (LQNode child : children) child.print(indent + "  ");
    }
}
