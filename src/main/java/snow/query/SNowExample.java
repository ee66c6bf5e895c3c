package snow.query;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import splunk.query.SplunkBuilder;

import unity.annotation.GlobalSchema;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.io.FileManager;
import unity.operators.Operator;
import unity.parser.GlobalParser;
import unity.query.GlobalQuery;

/**
 * Runs a SNowQuery, doing the part of its caller: the query is parsed against a schema that
 * holds the ServiceNow table, and a builder gives it its projection, relations, url and
 * parameters, as for Splunk.
 */
public class SNowExample
{
	/**
	 * Builds the SNowQuery of a parsed SELECT on one table, sent to the instance at url with the
	 * user and password of prop.
	 */
	public static SNowQuery build(final String url, GlobalQuery gq, Properties prop) throws SQLException
	{
		final SNowQuery query = new SNowQuery(url);
		new SplunkBuilder(url, gq.getLogicalQueryTree().getRoot()) {{ processNode(query, startNode); }};
		query.setProperties(prop);
		return query;
	}

	/**
	 * Arguments: the instance's URL, user, password, schema file and a SELECT.  Prints the
	 * column names, then the rows.
	 */
	public static void main(String[] args) throws Exception
	{
		GlobalSchema schema = new GlobalSchema();
		schema.addDatabase(schema.importSchema(FileManager.openInputFile(args[3])));
		Properties prop = new Properties();
		prop.setProperty("user", args[1]);
		prop.setProperty("password", args[2]);
		SNowQuery query = build(args[0], new GlobalParser(false, false).parse(args[4], schema), prop);
		Operator op = query.run();
		Relation rel = query.getRelation();
		for (int i = 0; i < rel.getNumAttributes(); i++)
			System.out.print((i == 0 ? "" : ", ") + rel.getAttribute(i).getName());
		System.out.println();
		Tuple row = new Tuple(rel);
		while (op.next(row))
			System.out.println(Arrays.toString(row.getValues()));
	}
}
