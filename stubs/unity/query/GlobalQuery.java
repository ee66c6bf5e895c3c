// Stand-in for the unity library: a parsed query: its text, its tree and the tables it reads.
package unity.query;

import java.util.ArrayList;

import unity.annotation.SourceTable;

public class GlobalQuery extends GlobalCommand {
    private LQTree tree;
    private String queryString;
    private ArrayList<SourceTable> tables = new ArrayList<SourceTable>();

    public GlobalQuery() { }

    public GlobalQuery(String queryString, LQTree tree, ArrayList<SourceTable> tables) {
        this.queryString = queryString;
        this.tree = tree;
        this.tables = tables;
    }

    public LQTree getLogicalQueryTree() { return tree; }
    public String getQueryString() { return queryString; }
    public void setQueryString(String queryString) { this.queryString = queryString; }
    public ArrayList<SourceTable> getTables() { return tables; }
}
