package snow.query;

import java.sql.SQLException;
import java.util.ArrayList;

import snow.conn.ServerConnection;

import unity.engine.Attribute;
import unity.engine.Tuple;
import unity.generic.query.WebQuery;
import unity.jdbc.UnityDriver;
import unity.operators.ArrayListScan;
import unity.operators.Operator;
import unity.query.GQFieldRef;
import unity.query.GlobalQuery;
import unity.query.LQExprNode;

/**
 * This class is used to represent queries sent to 
 * ServiceNow.  In addition to representing What is to be sent
 * to ServiceNow, i.e. the query, there is also the associated
 * metadata used to process the query tuples.  So this class 
 * contains the ServiceNow query, and the Unity query which is used 
 * to transform tuples from ServiceNow into tuples returned to
 * clients connected to Unity.  The main reason this is 
 * important is that these are necessary for the flat structure
 * of the tuples returned by ServiceNow.  So if a unity query
 * requests "object.parent.value" this can be transformed to
 * a query to any the object table, for example, requesting
 * "parent.value".  It can be clearly seen that unifying the rows
 * returned by this query with the unity query is necessary.  Further
 * there is no guarantee that a query to the same table while 
 * requesting two different columns will produce a query with both.  Indeed 
 * it is difficult to predict what will be produced since it is 
 * reminiscent of a query API rather than SQL.  
 */
public class SNowQuery extends WebQuery
{
	/**
	 * Row cap added to requests that set neither __limit nor __last_row. It is public and mutable,
	 * so changing it affects every later query.
	 */
	public static int MAX_ROWS_PER_REQUEST = 500000;
	
	/**
	 * Creates a query for the given table relation.
	 */
	public SNowQuery(String tableRelationName)
	{
		super(tableRelationName);
	}
		
	/**
	 * Runs this query as an operator. Fetches the records, 
	 * sets up the operator with the correct projections based on the 
	 * WebBuilder's projection builder
	 */
	@Override
	public Operator run() throws SQLException
	{
		String tableName = relation.getProperty("name");
		
		// Only applies the default when the caller gave neither a limit nor a paging position, so
		// explicit values are sent unchanged. The value goes as text, e.g. "500000".
		if(((parameters.get("__limit") == null) && 
			(parameters.get("__last_row") == null)))
			parameters.put("__limit", "" + MAX_ROWS_PER_REQUEST);
		
		if (UnityDriver.DEBUG )
			System.out.println("ServiceNow query executed: " + this.toString());
		
		ArrayList<Tuple> tuples = ServerConnection.getRecords(url, tableName, 
		   parameters, tableRelation, prop);
		// A null result means no response and becomes an SQLException. An empty list is still
		// scanned normally.
		if(tuples == null)
			throw new SQLException("ERROR: No response returned from server to query.");

		Operator fromList = new ArrayListScan(tuples, tableRelation);

		//Now apply a projection builder to build the projection if necessary
		if(proj == null || proj.isSelectAll())
		{
			//No projection - return what we got
		}
		
		else
		{
			//First update relation to reflect references
			proj.getChild(0).setOutputRelation(fromList.getOutputRelation());
			// Only AS expressions (103) whose child is a plain field reference (100) are examined.
			// All other expressions reach the projection build unchanged.
			for(LQExprNode expr : proj.getExpressions())
				//103: AS expression
				if(expr.getType() == 103)
				{
					// The alias is dropped here and only the aliased expression is checked.
					expr = (LQExprNode)expr.getChild(0);
					System.out.println("Processing as for: " + expr);
					
					//100: field reference
					if(expr.getType() == 100)
					{
						GQFieldRef ref = (GQFieldRef)expr.getContent(); 

						//Given the type, update the relation being projected form
						String attrName = ref.getField().getColumnName();
						int index = relation.getAttributeIndexByName(attrName);
						// Columns not found in the relation by name (index below zero) are skipped
						// silently.
						if(index >= 0)
						{
							//Update the relation
							Attribute attr = relation.getAttribute(index);
							// This must happen before buildOperator, so the projection resolves
							// this column through the field reference.
							attr.setReference(ref);
						}
					}
				}
			fromList = proj.buildOperator(new Operator[] { fromList }, 
				new GlobalQuery(), null);
		}
		
		// Callers read the result columns from here, so this must describe the operator returned.
		this.setRelation(proj == null ? fromList.getOutputRelation() : proj.getOutputRelation());
		return fromList;
	}
}
