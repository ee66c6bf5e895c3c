// Stand-in for the unity library: the fallback engine plans the query itself, so the query passes on as parsed.
package unity.query;

public class Optimizer {
    private GlobalQuery query;

    public Optimizer(GlobalQuery query, boolean trace, Object statement) {
        this.query = query;
    }

    public static void basicOptimization(GlobalQuery query) { }
    public GlobalQuery optimize() { return query; }
}
