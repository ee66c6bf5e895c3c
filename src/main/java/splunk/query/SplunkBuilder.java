/*
 * Converts a logical query tree into a SplunkQuery. toQuery creates an empty query and hands the
 * start node to the inherited processNode, which reaches the build hooks below. Supported pieces
 * record request parameters or the result relation on the query, and unsupported ones throw
 * SQLException. buildFrom sets the single source table that buildProjection later reads, so the
 * FROM node must be handled before the projection.
 */
package splunk.query;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unity.annotation.SourceField;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.generic.query.QueryBuilder;
import unity.generic.query.WebQuery;
import unity.query.GQFieldRef;
import unity.query.GQTableRef;
import unity.query.LQCondNode;
import unity.query.LQDupElimNode;
import unity.query.LQExprNode;
import unity.query.LQGroupByNode;
import unity.query.LQLimitNode;
import unity.query.LQNode;
import unity.query.LQOrderByNode;
import unity.query.LQProjNode;
import unity.util.StringFunc;

public class SplunkBuilder extends QueryBuilder {
    
    public SplunkBuilder(String command, LQNode query) {
        super(command, query);
    }

    public SplunkQuery toQuery() throws SQLException {
        SplunkQuery squery = new SplunkQuery("");
        processNode(squery, startNode);
        return squery;
    }
    
    protected void buildProjection(LQProjNode proj, WebQuery query) throws SQLException {
        // Only the first projection node is translated; any later one returns without changing the
        // query.
        if (proj != firstProj) return;
        query.setProjection(proj);
        
        HashMap<String, LQExprNode> temp = new HashMap<String, LQExprNode> ();
        for (LQExprNode node : proj.getExpressions()) {
            if (node.getType() == 103) { //remove aliases here
                node = (LQExprNode)node.getChild(0);
            }
            
            // Unwrapped aliases also reach these checks, so an alias over an expression or
            // function is rejected too.
            if (node.getType() == 126) { //Expressions are not supported here
                throw new SQLException("Expressions in projection are not supported.");
            } else if (node.getType() == 120) { //Functions are not supported here
                throw new SQLException("Expressions in projection are not supported.");
            } else {								//This is a real field
                // When divideId yields several parts, only the last is kept, so a qualified name
                // is keyed by its final part alone.
                String[] nodes = StringFunc.divideId(node.toString());
                String attrName = nodes[0];
                if (nodes.length > 1) {
                    attrName = nodes[nodes.length - 1];
                }
                if (attrName.equals("*")) { //Allows all attributes
                    proj.setSelectAll(true);
                    // Stopping here means any expressions listed after "*" are not added to the
                    // map.
                    break;
                }
                temp.put(attrName, node);
            }
        }
        
        // Output attributes follow the table's field order, not the SELECT order: selecting b, a
        // from a table declaring a, b yields a and then b.
        Iterator<SourceField> fields = table.fieldIterator();
        // One attribute for each selected table field, or for every field with "*"; a field
        // selected twice is fetched once.
        ArrayList<Attribute> attrList = new ArrayList<Attribute>();
        while (fields.hasNext()) {
            SourceField field = fields.next();
            String atrName = field.getColumnName();
            LQExprNode fieldRef = temp.get(atrName);
            if (fieldRef == null) { //see if quotes are needed
                // The second lookup uses the column name delimited with double quotes, for fields
                // written in delimited form in the query.
                fieldRef = temp.get(StringFunc.delimitName(atrName, '"'));
            }
            // Under "*", fields that were not named are still added, with a null field reference.
            if (fieldRef == null && !proj.isSelectAll()) continue;
            GQFieldRef binField = fieldRef == null ? null : (GQFieldRef)fieldRef.getContent();
            attrList.add(new Attribute(atrName, field.getDataType(), 
                        field.getColumnDisplaySize(), binField));
        }
        
        Relation rel = new Relation(attrList.toArray(new Attribute[0]));
        query.setTableRelation(rel);
        // SplunkQuery.run reads this "name" property to choose which table to fetch.
        rel.setProperty("name", table.getTableName());
        query.setRelation(rel);
        proj.getChild(0).setOutputRelation(rel);
    }	
    
    protected void buildCondition(LQCondNode root, WebQuery query) throws SQLException {
        int cond = root.getType();
        // AND recurses into both children; every node that is not AND and not one of the rejected
        // operators is passed to buildExpression.
        switch (cond) {
            case 111: // AND
                buildCondition((LQCondNode)root.getChild(0), query);
                buildCondition((LQCondNode)root.getChild(1), query);
                break;
            case 110: // OR
                throw new SQLException("WHERE filters with OR are not supported.");
            case 112: // NOT
                throw new SQLException("WHERE filters with NOT are not supported.");
            case 118: // XOR
                throw new SQLException("WHERE filters with XOR are not supported.");
            default:
                buildExpression(root, query);
                break;
        }
    }	
    
    /**
     * Every condition that reaches this method is rejected, with its text included in the message.
     */
    protected void buildExpression(LQCondNode expr, WebQuery query) throws SQLException{
        throw new SQLException("Condition not supported: " + expr.toString());
    }
    
    protected void buildGroupBy(LQGroupByNode groupby, WebQuery query) throws SQLException {
        throw new SQLException("GROUP BY is not supported.");
    }	    
    
    protected void buildOrderBy(LQOrderByNode orderby, WebQuery query) throws SQLException {
        // Only one sort key is accepted, and it must be of type 100, whose content is a
        // GQFieldRef; its text becomes the parameter value.
        if (orderby.getOrderNumChildren() > 1) 
            throw new SQLException("ORDER BY only supports sorting on one field.");
        LQNode child1 = orderby.getOrderChild(0);
        if (child1.getType() != 100)
            throw new SQLException("ORDER BY only supports sorting on one field with no expressions.");
        
        //child1 is now content;
        String value = ((GQFieldRef)child1.getContent()).toString();
        
        // The direction is compared exactly against "DESC", so any other string sorts ascending
        // under "__order_by".
        if (orderby.getDirection(0).equals("DESC"))
            query.setParameter("__order_by_desc", value);	
        else
            query.setParameter("__order_by", value);
    }	    
    
    protected void buildFrom(LQNode from, WebQuery query) throws SQLException {
        // A second FROM node anywhere in the tree fails, because the flag stays set for the rest
        // of the walk.
        if (fromSeen) throw new SQLException("Two tables were received. The driver only supports single table queries.");
        fromSeen = true;
        GQTableRef content = (GQTableRef)from.getContent();
        table = content.getTable();
    }	    
    
    
    protected void buildLimit(LQLimitNode limit, WebQuery query) throws SQLException {
        // With start 20 and count 10, this sends __first_row 20 and __last_row 30; without an
        // offset, only __limit 10 is sent.
        if (limit.hasOffset()) { //index is n + offset
            int start = limit.getStart();
            int count = limit.getCount();
            query.setParameter("__first_row", start + "");
            query.setParameter("__last_row", (start + count) + "");
        } else
            query.setParameter("__limit", limit.getCount() + "");
    }	
    
    protected void buildDistinct(LQDupElimNode dist, WebQuery query) throws SQLException {
        throw new SQLException("DISTINCT is not supported.");
    }
    	
    public String toQueryString() throws SQLException {
        return toQuery().toString();
    }	
    
    /**
     * Failures are printed and turned into an empty string, so toString never throws.
     */
    public String toString() {
        try {
            return toQueryString();                        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
