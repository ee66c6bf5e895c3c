package snow.conn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import unity.engine.Relation;
import unity.engine.Tuple;

/**
 * Connection to a ServiceNow instance through its Table API.
 */
public class ServerConnection
{
	/**
	 * Returns the records of the table as Tuples of the tile: its attributes are the fields asked
	 * for, and the parameters give the order and the rows.
	 *
	 * @param url The instance's base URL
	 */
	public static ArrayList<Tuple> getRecords(String url, String table,
		HashMap<String, String> parameters, Relation tile, Properties prop) throws SQLException
	{
		String request = url + "/api/now/table/" + table + "?sysparm_fields=";
		for(int i=0; i<tile.getNumAttributes(); i++)
			request += (i == 0 ? "" : ",") + tile.getAttribute(i).getName();
		String first = parameters.get("__first_row");
		if(parameters.get("__limit") != null)
			request += "&sysparm_limit=" + parameters.get("__limit");
		else if(parameters.get("__last_row") != null)
			request += "&sysparm_limit=" + (Integer.parseInt(parameters.get("__last_row")) - Integer.parseInt(first));
		if(first != null)
			request += "&sysparm_offset=" + first;
		if(parameters.get("__order_by") != null)
			request += "&sysparm_query=ORDERBY" + parameters.get("__order_by");
		else if(parameters.get("__order_by_desc") != null)
			request += "&sysparm_query=ORDERBYDESC" + parameters.get("__order_by_desc");
		try
		{
			JSONArray rows = new JSONObject(splunk.conn.ServerConnection.request(request, prop)).getJSONArray("result");
			ArrayList<Tuple> tuples = new ArrayList<Tuple>();
			for(int i=0; i<rows.length(); i++)
				tuples.add(splunk.conn.ServerConnection.toTuple(rows.getJSONObject(i), tile));
			return tuples;
		}
		catch(Exception e)
		{
			throw new SQLException("Error with request.  Request URL: " + request + " Error: " + e);
		}
	}
}
