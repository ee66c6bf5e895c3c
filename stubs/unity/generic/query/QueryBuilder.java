// Stand-in for the unity library: walks a logical query tree, inputs first, and hands each node to its build method.
package unity.generic.query;

import java.sql.SQLException;

import unity.annotation.SourceTable;
import unity.query.LQCondNode;
import unity.query.LQDupElimNode;
import unity.query.LQGroupByNode;
import unity.query.LQLimitNode;
import unity.query.LQNode;
import unity.query.LQOrderByNode;
import unity.query.LQProjNode;

public abstract class QueryBuilder {
    protected String command;
    protected LQNode startNode;
    /** The outermost projection. */
    protected LQProjNode firstProj;
    protected SourceTable table;
    protected boolean fromSeen;

    public QueryBuilder(String command, LQNode startNode) {
        this.command = command;
        this.startNode = startNode;
        for (LQNode n = startNode; firstProj == null && n.getNumChildren() > 0; n = n.getChild(0))
            if (n instanceof LQProjNode) firstProj = (LQProjNode) n;
    }

    /** Builds the query from this node and its inputs; the query's url is the builder's command. */
    protected void processNode(WebQuery query, LQNode node) throws SQLException {
        query.url = command;
        for (int i = 0; i < node.getNumChildren(); i++) processNode(query, node.getChild(i));
        if (node instanceof LQProjNode) buildProjection((LQProjNode) node, query);
        else if (node instanceof LQOrderByNode) buildOrderBy((LQOrderByNode) node, query);
        else if (node instanceof LQLimitNode) buildLimit((LQLimitNode) node, query);
        else if (node instanceof LQGroupByNode) buildGroupBy((LQGroupByNode) node, query);
        else if (node instanceof LQDupElimNode) buildDistinct((LQDupElimNode) node, query);
        else if (node.getType() == LQNode.SELECT) buildCondition((LQCondNode) node.getContent(), query);
        else if (node.getType() == LQNode.TABLE) buildFrom(node, query);
    }

    protected abstract void buildProjection(LQProjNode proj, WebQuery query) throws SQLException;
    protected abstract void buildCondition(LQCondNode cond, WebQuery query) throws SQLException;
    protected abstract void buildGroupBy(LQGroupByNode groupby, WebQuery query) throws SQLException;
    protected abstract void buildOrderBy(LQOrderByNode orderby, WebQuery query) throws SQLException;
    protected abstract void buildFrom(LQNode from, WebQuery query) throws SQLException;
    protected abstract void buildLimit(LQLimitNode limit, WebQuery query) throws SQLException;
    protected abstract void buildDistinct(LQDupElimNode dist, WebQuery query) throws SQLException;
}
