/*
 * Runs a query built by SplunkBuilder. run fetches the named table's records through
 * ServerConnection.getRecords with the collected request parameters and wraps them in an
 * ArrayListScan. Unless every column was selected, it layers the projection operator on top. The
 * relation left on the query afterwards describes the operator that run returns.
 */
package splunk.query;

import java.sql.SQLException;
import java.util.ArrayList;

import splunk.conn.ServerConnection;

import unity.engine.Attribute;
import unity.generic.query.WebQuery;
import unity.operators.ArrayListScan;
import unity.operators.Operator;
import unity.query.GQFieldRef;
import unity.query.GlobalQuery;
import unity.query.LQExprNode;

public class SplunkQuery extends WebQuery {
    
    public SplunkQuery(String query) {
        super(query);
    }
    
    public Operator run() throws SQLException {
        String tableName = relation.getProperty("name");
        // The table name comes from the "name" property that SplunkBuilder.buildProjection sets; a
        // null result list is an error, while an empty one yields a scan with no rows.
        ArrayList results = ServerConnection.getRecords(url, tableName, parameters, tableRelation, prop);
            if (results == null) {
                throw new SQLException("ERROR: No response returned from server to query.");
            }
            Operator tableScan = new ArrayListScan(results, tableRelation);
            if (proj != null && !proj.isSelectAll()) {
                proj.getChild(0).setOutputRelation(tableScan.getOutputRelation());
                // Aliased plain fields get their reference rebound on the matching attribute of
                // relation; a column name not found there gives -1 and is skipped.
                for (LQExprNode expr : proj.getExpressions()) {
                    if (expr.getType() == 103) { // alias
                        LQExprNode content = (LQExprNode)expr.getChild(0);
                        System.out.println("Processing as for: " + content);
                        if (content.getType() == 100) { // field reference
                            GQFieldRef field = (GQFieldRef)content.getContent();
                            String fieldName = field.getField().getColumnName();
                            int index = relation.getAttributeIndexByName(fieldName);
                            if (index >= 0) {
                                Attribute attr = relation.getAttribute(index);
                                attr.setReference(field);
                            }
                        }
                    }
                }
                
                //handle renaming fields
                tableScan = proj.buildOperator(new Operator[] {tableScan}, new GlobalQuery(), null);
            }
            // The relation exposed after run is the projection's output, or the scanned table's
            // when there is no projection.
            setRelation(proj == null ? tableScan.getOutputRelation() : proj.getOutputRelation());
            return tableScan;
    }
}
