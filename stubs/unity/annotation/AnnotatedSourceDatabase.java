// Stand-in for the unity library: a source database described by its connection details.
package unity.annotation;

public class AnnotatedSourceDatabase extends SourceDatabase {
    public AnnotatedSourceDatabase(String alias, String databaseName, String connectionName,
                                   String schema, String url, String driver, char quoteChar) {
        this.alias = alias;
        this.databaseName = databaseName;
        this.connectionName = connectionName;
        this.url = url;
        this.driver = driver;
    }
}
