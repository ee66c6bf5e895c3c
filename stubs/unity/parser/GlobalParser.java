// Stand-in for the unity library: parses a SELECT (with JSqlParser) into the logical query tree that
// builders read: table nodes (a join node for each further table), WHERE, GROUP BY, the projection,
// DISTINCT, ORDER BY and LIMIT, each over the one before. Tables and columns are resolved against the schema.
package unity.parser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.conditional.XorExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

import unity.annotation.GlobalSchema;
import unity.annotation.SourceField;
import unity.annotation.SourceTable;
import unity.query.GQFieldRef;
import unity.query.GQTableRef;
import unity.query.GlobalQuery;
import unity.query.LQCondNode;
import unity.query.LQDupElimNode;
import unity.query.LQExprNode;
import unity.query.LQGroupByNode;
import unity.query.LQLimitNode;
import unity.query.LQNode;
import unity.query.LQOrderByNode;
import unity.query.LQProjNode;
import unity.query.LQTree;

public class GlobalParser {
    public GlobalParser(boolean trace, boolean validate) { }

    public GlobalQuery parse(String sql, GlobalSchema schema) throws SQLException {
        PlainSelect ps;
        try {
            ps = (PlainSelect) CCJSqlParserUtil.parse(sql);
        } catch (Exception e) {
            throw new SQLException("Cannot parse query: " + sql, e);
        }
        ArrayList<SourceTable> tables = new ArrayList<SourceTable>();
        LQNode node = table(ps.getFromItem(), schema, tables);
        if (ps.getJoins() != null)
            for (Join j : ps.getJoins()) node = new LQNode(LQNode.JOIN, null, node, table(j.getFromItem(), schema, tables));
        if (ps.getWhere() != null) node = new LQNode(LQNode.SELECT, condition(ps.getWhere()), node);
        if (ps.getGroupBy() != null) node = new LQGroupByNode(node);

        ArrayList<LQExprNode> exprs = new ArrayList<LQExprNode>();
        for (SelectItem<?> item : ps.getSelectItems()) {
            Expression e = item.getExpression();
            if (e instanceof AllColumns) { // "*" or "t.*": the fields of the tables
                for (SourceTable t : tables)
                    if (!(e instanceof AllTableColumns) || ((AllTableColumns) e).getTable().getName().equalsIgnoreCase(t.getTableName()))
                        for (Iterator<SourceField> it = t.fieldIterator(); it.hasNext(); )
                            exprs.add(new LQExprNode(100, new GQFieldRef(it.next())));
                continue;
            }
            LQExprNode x = expression(e, tables);
            exprs.add(item.getAlias() == null ? x : new LQExprNode(103, item.getAlias().getName(), x));
        }
        node = new LQProjNode(node, exprs);
        if (ps.getDistinct() != null) node = new LQDupElimNode(node);

        if (ps.getOrderByElements() != null) {
            ArrayList<LQNode> orders = new ArrayList<LQNode>();
            ArrayList<String> directions = new ArrayList<String>();
            for (OrderByElement o : ps.getOrderByElements()) {
                orders.add(expression(o.getExpression(), tables));
                directions.add(o.isAsc() ? "ASC" : "DESC");
            }
            node = new LQOrderByNode(node, orders, directions);
        }
        Limit limit = ps.getLimit();
        Expression offset = limit != null && limit.getOffset() != null ? limit.getOffset()
            : ps.getOffset() != null ? ps.getOffset().getOffset() : null;
        if (limit != null && limit.getRowCount() != null)
            node = new LQLimitNode(node, offset == null ? 0 : Integer.parseInt(offset.toString()),
                Integer.parseInt(limit.getRowCount().toString()), offset != null);
        return new GlobalQuery(sql, new LQTree(node), tables);
    }

    private LQNode table(FromItem from, GlobalSchema schema, ArrayList<SourceTable> tables) throws SQLException {
        SourceTable t = from instanceof Table ? schema.getTable(((Table) from).getName()) : null;
        if (t == null) throw new SQLException("Unknown table: " + from);
        tables.add(t);
        return new LQNode(LQNode.TABLE, new GQTableRef(t));
    }

    /** A column of the query's tables (100), a function (120) or any other expression (126). */
    private LQExprNode expression(Expression e, ArrayList<SourceTable> tables) throws SQLException {
        if (e instanceof Function) return new LQExprNode(120, null);
        if (!(e instanceof Column)) return new LQExprNode(126, null);
        for (SourceTable t : tables) {
            SourceField f = t.getField(((Column) e).getColumnName());
            if (f != null) return new LQExprNode(100, new GQFieldRef(f));
        }
        throw new SQLException("Unknown column: " + e);
    }

    private LQCondNode condition(Expression e) {
        int type = e instanceof AndExpression ? 111 : e instanceof OrExpression ? 110 : e instanceof XorExpression ? 118 : 0;
        if (type != 0) {
            BinaryExpression b = (BinaryExpression) e;
            return new LQCondNode(type, e, condition(b.getLeftExpression()), condition(b.getRightExpression()));
        }
        if (e instanceof NotExpression) return new LQCondNode(112, e, condition(((NotExpression) e).getExpression()));
        if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1)
            return condition((Expression) ((ParenthesedExpressionList<?>) e).get(0));
        return new LQCondNode(126, e);
    }
}
