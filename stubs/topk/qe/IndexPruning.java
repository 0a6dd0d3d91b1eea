/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.qe;

public class IndexPruning {
    /** Pruning tolerance; this stand-in reads every entry, as with 0. */
    public static double epsilon;
}
