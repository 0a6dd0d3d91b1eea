/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.qe;

public class DBIndexList {
    /** The table holding one (TERM, ID, SCORE) row per term and document. */
    public static String INDEXNAME;
}
