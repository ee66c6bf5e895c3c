package splunk.conn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import splunk.jdbc.SplunkPreparedStatement;
import splunk.jdbc.SplunkStatement;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.GlobalSchema;
import unity.annotation.SourceDatabase;
import unity.annotation.SourceField;
import unity.engine.Attribute;
import unity.engine.IServerConnection;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.generic.jdbc.StatementImpl;
import unity.io.FileManager;
import unity.jdbc.LocalResultSet;
import unity.jdbc.UnityConnection;
import unity.jdbc.UnityDriver;
import unity.jdbc.UnityStatement;
import unity.query.GlobalCommand;
import unity.query.GlobalQuery;
import unity.query.Optimizer;

/**
 * Class implements a connection to a Splunk server.
 *
 */
public class ServerConnection implements IServerConnection {

	private String url;
	private String userName;
	
	private Properties properties;
	
	//Every connection needs a unity connection for sources that are still processed by unity
	private UnityConnection uconn;
	
	//These structures hold schema information for the source
	private SourceDatabase database; 
	private GlobalSchema schema;
	private String schemaLocation;  //For loading/saving the schema if provided

	//The connection for temporary tables and whatever
	private Connection connection;
	//Only need a monotonically increasing list of ids for resultsets.
	private long lastStatementId = 0;
	
	//Everytime a query is run, we need to create a Splunk query executor
	//All new queries are associated with new ids
	private ConcurrentHashMap<Long, SplunkExecutor> executors;
	
	/**
	 * The Unity connection is created lazily on the first fallback. Executors start empty.
	 */
	public ServerConnection(String url, Connection connection)
	{
		this.url = url;
		this.uconn = null;
		this.connection = connection;
		executors = new ConcurrentHashMap<Long, SplunkExecutor>();
	}
	
	/**
	 * Initializes this server connection with the following
	 * properties:
	 * 
	USER == the user name
	PASSWORD == the password
	*/
	@Override
	public void connect(java.util.Properties prop) throws SQLException {
		// Any failure, including a schema build, reaches the caller as an SQLException.
		try {
			properties = prop;
			
			//Load credentials
			String user = properties.getProperty("user");
			// A missing user or password defaults to "admin".
			if(user == null) user = "admin";
			String pass = properties.getProperty("password");
			if(pass == null) pass = "admin";
			// Requests read the credentials from the properties.
			userName = user;
			properties.put("user", user);
			properties.put("password", pass);
			
			Object rbld = properties.get("rebuildschema");
			schemaLocation = (String)properties.get("schema");

			//Rebuild schema from server if requested, otherwise default back to local
			//Rebuild takes precedence over loading
			if(rbld != null && rbld.toString().equalsIgnoreCase("true"))
				buildSchema();

			//If schema was rebuild, no need to read it again
			else if(schemaLocation != null)
			{
				//Load the schema
				schema = new GlobalSchema();
				// A failed load resets schema to null, so the check below builds it from the
				// source instead.
				if(!loadSchema(schemaLocation))
					schema = null;
			}
			
			// This is also reached when neither rebuild nor a schema location is given, so a
			// successful connect always leaves a schema set.
			if(schema == null)
				buildSchema();
		}
		catch(Exception ex)
		{
			throw new SQLException(ex);
		}
	}

	public ResultSet getMoreResults(int id, SplunkStatement statement) throws SQLException {

		return null;
	}

	/**
	 * This method processes queries that it can not be processed by Splunk.
	 *
	 * @param sql
	 */
	private ResultSet processQueryWithUnity(String sql, GlobalSchema schema, GlobalQuery gq)
		throws SQLException
	{
		if (UnityDriver.DEBUG) {
			System.out.println("Processing query in UnityJDBC not handled by Splunk.");
		}

		// Schema and connection are set on every call, so each fallback uses the current schema.
		getUnityConnection().setGlobalSchema(schema);
		uconn.setConnection("Splunk", connection);

		UnityStatement stmt = (UnityStatement)uconn.createStatement();
                // If the Splunk attempt already parsed the query, it is only optimized here, and
                // the original SQL text is reattached. Otherwise it is parsed from scratch.
                if (gq == null) {
			gq = stmt.parseQuery(sql, true);
                } else {
                        Optimizer o = new Optimizer(gq, false, stmt);
                        gq = o.optimize();
                        gq.setQueryString(sql);
                }
		return stmt.executeQuery(gq);
	}
	
	/**
	 * Returns the unity connection of this connection, opened on first use; close closes it.
	 */
	public UnityConnection getUnityConnection() throws SQLException
	{
		if(uconn == null)
		{
			try
			{
				Class.forName("unity.jdbc.UnityDriver");
			}
			catch(ClassNotFoundException e)
			{
				throw new SQLException(e);
			}
			uconn = (UnityConnection) DriverManager.getConnection("jdbc:unity://virtual", new java.util.Properties());
		}
		return uconn;
	}

	/**
	 * Synchronized so the id increment and the map insert happen together. Ids start at 1 and are
	 * never reused.
	 */
	protected synchronized SplunkExecutor createExecutor()
	{
		SplunkExecutor executor = new SplunkExecutor(url, ++lastStatementId);
		executors.put(lastStatementId, executor);
		return executor;
	}
	/**
	 * Returns a new result set for this query
	 * 
	 */
	public ResultSet executeQuery(String query, int resultSetConcurrency,
			SplunkStatement statement) throws SQLException 
	{
		//A validation query: answer it here by returning a single value.
		
		if(query.trim().equals("SELECT 1"))
		{
			//Test that values flow through the result set without problem
			ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
			// The query "SELECT 1" is answered locally and never reaches Splunk. It returns one
			// row with one INTEGER column, Field1, holding 1.
			ArrayList<Object> row = new ArrayList<Object>(1);
			row.add(1);
			rows.add(row);

			ArrayList<SourceField> sourceFields = new ArrayList<SourceField>(1);
			SourceField field = new SourceField(null, null, null, "Field1", Types.INTEGER, "INT", 4, 0, 0, 0, "", null, 0, 1, "YES");
			sourceFields.add(field);
			return new LocalResultSet(rows, new String[]{"Field1"}, sourceFields);

		}
		else
		{
			// The executor is registered before execution, so its id stays in the map even when
			// the query falls back to Unity.
			try{
				//Otherwise, rely on Splunk or Unity to execute the query
				SplunkExecutor executor = createExecutor();

				//This method handles translating the query to Splunk syntax and wrapping the
				//query up into the tuple generating operator.  Must return an opened
				//result set.
				ResultSet splunkResultSet = null;
				// On failure, the query is retried through Unity unless the statement is already
				// UNITY_PROMOTED_QUERY. In that case the error is rethrown, so a promoted query is
				// not retried again.
				try
				{
					splunkResultSet = executor.execute(query, resultSetConcurrency, statement, schema, this);
				}
				catch(java.sql.SQLException sqe)
				{
					//See if the query can be processed the other way
					//executor.getGlobalQuery() fetches the query associated with the executor
					if(statement.getStatus() != StatementImpl.UNITY_PROMOTED_QUERY)
						splunkResultSet = processQueryWithUnity(query, schema, executor.getGlobalQuery());
					else throw sqe;
				}
				return splunkResultSet;
			}
			catch(Exception ex)
			{
				// Every failure, including a rethrown one, is wrapped in a new SQLException.
				throw new SQLException(ex);
			}
		}
	}

	/**
	 * Prepared queries are not supported; always returns null.
	 */
	public ResultSet executePreparedQuery(GlobalQuery query, int resultSetType,
			SplunkPreparedStatement statement, String sql) throws SQLException 
	{
		return null;
	}
	
	/**
	 * Forwards the iterator to the next tuple in 
	 */
	@Override
	public boolean next(long statementId, Tuple tuple) throws SQLException 
	{
		// Unknown or closed statement ids report no more rows instead of failing.
		SplunkExecutor executor = executors.get(statementId);
		if(executor == null) return false;
		else return executor.next(tuple);
	}
	
	@Override
	public boolean get(long statementId, int index, Tuple tuple) throws SQLException {
		
		return false;
	}
	
	@Override
	public int getLast(long statementId) throws SQLException {
		
		return 0;
	}
	
	@Override
	public void close() throws SQLException {
		//Free resources held by connection
		if(uconn != null) uconn.close();
		executors.clear();
	}
	
	@Override
	public void closeStatement(long statementId) throws SQLException {
		// Once removed, next returns false and getCommand returns null for this id. Unknown ids
		// are ignored.
		executors.remove(statementId);
	}
	
	@Override
	public String getUserName() {
		return userName;
	}
	
	@Override
	public SourceDatabase getDatabase() {
		//Server is given to tables for execution, the table passes it to the relation builder
		//the relation builder then uses it to query for the schema

		if(database == null)
		{
			// Build failures are swallowed here and give null, unlike getSchema, which lets them
			// propagate.
			try
			{
				buildSchema();
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return database;
	}
	
	public GlobalSchema getSchema() throws SQLException {
		// Builds when no database model exists yet, e.g. before connect.
		if(database == null) buildSchema();
		return schema;
	}

	/**
	 * Builds a new schema for this source and saves it to the schema location.
	 * 
	 * @throws SQLException
	 */
	public void buildSchema() throws SQLException {
		
		// Replaces the database model and adds it to any existing schema. When a schema location
		// is set, the saved file is overwritten too.
		if(UnityDriver.DEBUG) System.out.println("Building schema");
		//Convert the source into a SourceDatabase
		database = buildSourceDatabase();
		
		//Then convert the source databse into a global schema
		if(schema == null) schema = new GlobalSchema();
		schema.addDatabase(database);
		schema.linkForeignKeysAndJoinsAll();
		if(schemaLocation != null)
			saveSchema(schemaLocation);
	}

	/**
	 * This method constructs a SourceDatabase to model the data accessible via 
	 * this connection.  Critically, the SourceDatabase model does not contain the data
	 * tables, only meta tables.
	 * 
	 * @return
	 * @throws SQLException
	 */
	public SourceDatabase buildSourceDatabase() throws SQLException {
		// Timing is only reported in debug output.
		long time = System.currentTimeMillis();
		//Info on splunk dataset
		String splunk_alias = "splunk";
		String database_name = "splunk";
		String connection_name = "Splunk";
		String jdbcUrl = "jdbc:Splunk://" + this.url; 
		String driver = "splunk.jdbc.SplunkDriver";
		char quoteChar = '"';
		
		//Describe the source database this source represents
    SourceDatabase database = new AnnotatedSourceDatabase
			(splunk_alias, database_name, connection_name, "", jdbcUrl, driver, quoteChar);
    database.setJavaDriverClassName(driver);
    database.setDatabaseId(82030000);
		//Columns for meta tables
		//Attribute element = describes which element the table represents
		//name = table or database name
		//internal_type = column alias or metatable
		//reference = qualified name of resource
		Attribute[] attrs = {
			new Attribute("element", Types.VARCHAR, 0),
			new Attribute("name", Types.VARCHAR, 0),
			new Attribute("internal_type", Types.VARCHAR, 0),
			new Attribute("reference", Types.VARCHAR, 0)
		};

		//Wrap the table scheme up
		Relation scheme = new Relation(attrs);
		
		long endTime = System.currentTimeMillis();
		if(UnityDriver.DEBUG)
			System.out.println("Schema extraction time: " + (endTime - time));
   	return database;
	}
	
	@Override
	public void setFetchSize(int size, int resultID) 
	{
		//Not supported
	}

	/** 
	 *	Saves this schema to a local file. 
	 *
	 * @param schemaFile
	 */
	public void saveSchema(String schemaFile) throws SQLException {
		try { 
			File f = new File(schemaFile);
			// Only this source's database is exported, not the whole global schema.
			database.exportXML(f);
		}
		catch(IOException ioe){
			throw new SQLException("Error while saving schema to file: " + ioe);
		}
	}
	
	/** 
	 *	Loads and imports this schema from the specified schema file 
	 *
	 * @param schemaFile
	 * @return true if schema loaded successfully
	 */
	public boolean loadSchema(String schemaFile) throws SQLException {
		// Any failure (missing file, bad content) returns false instead of throwing, so connect
		// can fall back to building. schema must already be non-null here.
		try {
			try (BufferedInputStream is = FileManager.openInputFile(schemaFile)) {
				database = schema.importSchema(is);
			}
			schema.addDatabase(database);
			schema.linkForeignKeysAndJoinsAll();
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Returns the records for the request as an ArrayList of Tuples tied to the given relation.
	 * They come from the export endpoint of the Splunk server, with the parameters as search
	 * commands and the relation's attributes as the fields asked for.
	 * 
	 * @param uri The server's "//host:port", also for providing feedback if there is an error
	 * @param resourceName The most qualifiable name in the request: the index
	 * @return
	 */
	public static ArrayList<Tuple> getRecords(String uri, String resourceName,
		HashMap<String, String> parameters, Relation tile, 
		Properties prop) throws SQLException
	{
		try
		{
			String search = "search index=" + resourceName;
			if(parameters.get("__order_by") != null)
				search += " | sort 0 " + parameters.get("__order_by");
			else if(parameters.get("__order_by_desc") != null)
				search += " | sort 0 -" + parameters.get("__order_by_desc");
			// With an offset, the rows up to the last one are asked for and the first ones skipped.
			String head = parameters.get("__limit");
			if(head == null) head = parameters.get("__last_row");
			if(head != null)
				search += " | head " + head;
			for(int i=0; i<tile.getNumAttributes(); i++)
				search += (i == 0 ? " | fields " : ", ") + tile.getAttribute(i).getName();
			String body = request("http:" + uri + "/services/search/jobs/export?output_mode=json&search="
				+ URLEncoder.encode(search, "UTF-8"), prop);

			ArrayList<Tuple> toReturn = new ArrayList<Tuple>();
			String first = parameters.get("__first_row");
			int skip = first == null ? 0 : Integer.parseInt(first);
			// One JSON object a line; the record is under "result".
			for(String line : body.split("\n"))
			{
				JSONObject row = line.trim().isEmpty() ? null : new JSONObject(line).optJSONObject("result");
				if(row != null && skip-- <= 0)
					toReturn.add(toTuple(row, tile));
			}
			return toReturn;
		}
		catch(Exception e)
		{
			// The error is printed, then rethrown with the request URL for context.
			System.out.println(e);
			e.printStackTrace();
			throw new SQLException("Error with request.  Request URL: "
				+ uri +" Error: "+ e);
		}
	}

	/**
	 * Returns the body of an HTTP GET of the url, with basic authentication by the user and
	 * password of prop.  An HTTP error is an IOException naming the url.
	 */
	public static String request(String url, Properties prop) throws IOException
	{
		URLConnection conn = new URL(url).openConnection();
		String auth = prop.getProperty("user") + ":" + prop.getProperty("password");
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Returns a tuple of the tile holding the row's values, each placed by its attribute's name.
	 */
	public static Tuple toTuple(JSONObject row, Relation tile)
	{
		Tuple tuple = new Tuple(tile);
		for(String key : row.keySet())
		{
			int index = tile.getAttributeIndexByName(key);
			if(index >= 0)
				tuple.getValues()[index] = row.get(key);
		}
		return tuple;
	}

	public Properties getProperties() {
		return properties;
	}
	
	//Returns the query of the executor for this statement, or null if there is none
	@Override
	public GlobalCommand getCommand(long statementId) throws SQLException
	{
		// Null for unknown or closed statement ids.
		SplunkExecutor executor = executors.get(statementId);
		if(executor == null) return null;
		else return executor.getGlobalQuery();
	}
}
