/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.query;

/** A query term and its weight in the sum of scores. */
public class Keyword {
    final String term;
    final double weight;

    public Keyword(String term, double weight, double boost) {
        this.term = term;
        this.weight = weight * boost;
    }

    public String getTerm() {
        return term;
    }

    public double getWeight() {
        return weight;
    }
}
