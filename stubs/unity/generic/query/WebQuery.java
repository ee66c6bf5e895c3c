// Stand-in for the unity library: a query sent to a web source: its url, parameters and relations.
package unity.generic.query;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import unity.engine.Relation;
import unity.operators.Operator;
import unity.query.LQProjNode;

public abstract class WebQuery {
    protected Relation relation, tableRelation;
    protected String url;
    protected HashMap<String, String> parameters = new HashMap<String, String>();
    protected Properties prop;
    protected LQProjNode proj;

    public WebQuery(String url) {
        this.url = url;
    }

    /** Fetches the rows and returns the operator that produces them. */
    public abstract Operator run() throws SQLException;

    public void setProjection(LQProjNode proj) { this.proj = proj; }
    public void setTableRelation(Relation relation) { tableRelation = relation; }
    public void setRelation(Relation relation) { this.relation = relation; }
    public Relation getRelation() { return relation; }
    public void setParameter(String name, String value) { parameters.put(name, value); }
    public void setProperties(Properties prop) { this.prop = prop; }
    public String getQueryString() { return url + " " + tableRelation.getProperty("name") + " " + new TreeMap<String, String>(parameters); }
    public String toString() { return getQueryString(); }
}
