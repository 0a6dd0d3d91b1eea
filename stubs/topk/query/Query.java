/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Keyword> keywords = new ArrayList<Keyword>();

    public void expand(Keyword keyword) {
        keywords.add(keyword);
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }
}
