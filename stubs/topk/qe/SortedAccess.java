/* Stand-in for the top-k query engine that TopKLocalQueryProcessor calls, written from its callers. */
package topk.qe;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import topk.query.Keyword;
import topk.query.Query;

/** Top-k by the weighted sum of SCORE over the query terms, read from DBIndexList.INDEXNAME. */
public class SortedAccess {
    /** Share of random accesses; this stand-in reads the lists in full, as with 0. */
    public static double RS_RATIO;

    private final Connection connection;

    public SortedAccess(Connection connection) {
        this.connection = connection;
    }

    /** Returns the k documents with the highest scores, best first. */
    public IndexList work(Query query, boolean sorted, int algorithm, int start, int step, int k, int batchSize) throws SQLException {
        final Map<Long, Double> scores = new HashMap<Long, Double>();
        PreparedStatement statement = connection.prepareStatement("SELECT ID, SCORE FROM " + DBIndexList.INDEXNAME + " WHERE TERM = ?");
        try {
            for (Keyword keyword : query.getKeywords()) {
                statement.setString(1, keyword.getTerm());
                ResultSet rows = statement.executeQuery();
                while (rows.next()) {
                    Double sum = scores.get(rows.getLong(1));
                    scores.put(rows.getLong(1), (sum == null ? 0 : sum) + keyword.getWeight() * rows.getDouble(2));
                }
                rows.close();
            }
        } finally {
            statement.close();
        }
        List<Long> ids = new ArrayList<Long>(scores.keySet());
        ids.sort((a, b) -> scores.get(b).compareTo(scores.get(a)));
        List<IndexItem> items = new ArrayList<IndexItem>();
        for (Long id : ids.subList(0, Math.min(k, ids.size())))
            items.add(new IndexItem(id, scores.get(id)));
        return new IndexList(items);
    }
}
