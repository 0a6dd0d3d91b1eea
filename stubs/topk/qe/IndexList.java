/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.qe;

import java.util.List;

/** Items in rank order, read with a cursor. */
public class IndexList {
    private final List<IndexItem> items;
    private int next;

    IndexList(List<IndexItem> items) {
        this.items = items;
    }

    public void reset() {
        next = 0;
    }

    public int size() {
        return items.size();
    }

    public IndexItem getNext() {
        return next < items.size() ? items.get(next++) : null;
    }
}
