/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.qe;

public class IndexItem {
    private final long id;
    private final double worstScore;

    IndexItem(long id, double worstScore) {
        this.id = id;
        this.worstScore = worstScore;
    }

    public long getId() {
        return id;
    }

    /** The aggregated score known for sure; with every entry read it is the exact score. */
    public double getWorstScore() {
        return worstScore;
    }
}
