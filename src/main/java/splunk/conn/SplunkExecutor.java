package splunk.conn;

import java.sql.ResultSet;
import java.sql.SQLException;

import splunk.jdbc.SplunkResultSet;
import splunk.jdbc.SplunkStatement;
import splunk.query.SplunkBuilder;
import splunk.query.SplunkQuery;

import unity.annotation.GlobalSchema;
import unity.engine.Relation;
import unity.engine.TableData;
import unity.engine.Tuple;
import unity.jdbc.UnityDriver;
import unity.operators.Operator;
import unity.parser.GlobalParser;
import unity.query.GlobalQuery;
import unity.query.LQTree;
import unity.query.Optimizer;

/**
 * Handles query execution mapped to a connection.
 * 
 *
 */
public class SplunkExecutor {
	
	private boolean resultSetComplete;
	private Operator op;

	private Relation relation;
	private long statementId;
	private String url;
	private GlobalQuery gq;
	private int numOutput = 0;
	
	public SplunkExecutor(String url, long statementId)
	{
		this.statementId = statementId;
		this.url = url;
	}
	
	public ResultSet execute(String sql, int resultSetConcurrency,
		SplunkStatement statement, GlobalSchema schema,
		ServerConnection con)
		throws SQLException
	{
		
		// Parse the query
		String querytoparse = sql + ";";
		// gq is set before the Splunk query is built. If a later step fails, getGlobalQuery can
		// still hand the parsed query to the Unity fallback.
		gq = new GlobalParser(false, false).parse(querytoparse, schema);
		Optimizer.basicOptimization(gq);
		
		LQTree gt = gq.getLogicalQueryTree();
		
		if (UnityDriver.DEBUG)
		{
			System.out.println("Logical query tree: \n");
			gt.print();
		}
		
		// Build the query
		SplunkBuilder builder = new SplunkBuilder(url, gt.getRoot());
		SplunkQuery query = builder.toQuery(); 
		
		statement.setQuery(query);
		if(UnityDriver.DEBUG)
			System.out.println("Splunk query executed: " + query.toString());
		
		//Set connection for statement to use
		query.setProperties(con.getProperties());
		// The query runs here. Rows are then pulled one at a time through next.
		op = query.run();
		relation = query.getRelation();
		numOutput = 0;
		resultSetComplete = false;
		
		//Generate a new unity result set.
		TableData tiledTable = new TableData(con, resultSetConcurrency != ResultSet.TYPE_FORWARD_ONLY, statementId);
		tiledTable.setRelation(relation);
		SplunkResultSet toReturn = new SplunkResultSet(tiledTable, relation, 
      resultSetConcurrency, statement);

		return toReturn;
	}
	
	/**
	 * Retrieves the next tuple in this
	 * node's operator.
	 */
	public boolean next(Tuple tile) throws SQLException 
	{
		// Once the operator is exhausted, further calls return false without calling it again.
		if(resultSetComplete) return false;
		
		try
		{
			if(op.next(tile)) 
			{
				numOutput++;
				return true;
			}
			else
			{
				//Op did not return a tuple, so we are complete
				resultSetComplete = true;
				return false;
			}
		}
		catch(Exception e)
		{
			//Report the error up to the user
			throw new SQLException(e);
		}
	}
	
	public GlobalQuery getGlobalQuery()
	{
		return gq;
	}
}
