/*
 * Ranks peers for a query with a CORI-style score. peerMap maps each keyword to the list of posts
 * from peers that hold it, and each post contributes a term-frequency part t and an
 * inverse-peer-frequency part i. Contributions are summed per peer, keyed by the descriptor's
 * string form, along with a count of contributing posts. With AND set, only peers whose count
 * equals the number of keywords are kept. The rest are sorted by score, highest first, and at most
 * k are returned as Object arrays of score, descriptor and count.
 */
package search.queryprocessing.global.queryrouting;

import indexing.pastryindex.PastPostInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import networking.minervapi.MinPeerDescriptor;

import peer.config.Log4Us;

import search.queryprocessing.global.PeerListMergerInterface;

public class CORI1 implements PeerListMergerInterface {

    /**
     * The maximum number of peers to be consider
     */
    int k;

    /**
     * The size of the Ring
     */
    long ringSize;

    /**
     * Base weight in p = d_b + (1 - d_b) * t * i, so each post adds at least d_b divided by the
     * keyword count.
     */
    double d_b = 0.4;

    /**
     * Lower bound of t; the log-scaled document frequency fills the remaining 1 - d_t.
     */
    double d_t = 0.4;

    boolean AND;

    /**
     * 
     * @param topk
     *            the maximum number of peers to be considered
     * @param ringSize
     *            the size of the ring
     * @param AND
     *            whether a peer has to match all keywords
     */
    public CORI1(int topk, long ringSize, boolean AND) {
        k = topk;
        this.ringSize = ringSize;
        this.AND = AND;

    }

    public String getPeerListMergingAlgorithmName() {
        return "CORI 1";
    }

    public List mergePeerLists(Map peerMap) {
        List finalList = new LinkedList();
        List tempList = new LinkedList();
        HashMap peerHash = new HashMap();

        Iterator PeerListIt = peerMap.values().iterator();
        while (PeerListIt.hasNext()) {
            List list = (List) PeerListIt.next();
            for (int j = 0; j < list.size(); j++) {
                PastPostInterface post = (PastPostInterface) list.get(j);
                MinPeerDescriptor pd = post
                        .getPeerDescriptorInterface();
                // With df 9 and a peer maxDF of 99, t = 0.4 + 0.6 * log(9.5)/log(100) ≈ 0.4 + 0.6
                // * 0.489 ≈ 0.693.
                double t = d_t
                        + (1 - d_t)
                        * (Math.log(post.getCollectionTermStatistics()
                                .getDF()
                                + 0.5) / Math.log(post
                                .getCollectionStatistics().getMaxDF() + 1.0));

                // The list length acts as the number of peers holding the keyword, so shorter
                // lists give a larger i; with ringSize 100 and 10 posts, i = log(10.05)/log(101) ≈
                // 0.5.
                double i = Math.log((ringSize + 0.5) / list.size())
                        / Math.log(ringSize + 1);

                // Dividing by the keyword count keeps a peer's summed score on a single-term
                // scale; continuing the example with two keywords, p = (0.4 + 0.6 * 0.693 * 0.5) /
                // 2 ≈ 0.304.
                double p = (d_b + (1 - d_b) * t * i) / peerMap.keySet().size();
                Double score = new Double(p);

                if (!peerHash.containsKey(pd.toString())) {
                    peerHash.put(pd.toString(),
                            new Object[] { score, pd, new Double(1) });
                } else {
                    double oldvalue = ((Double) ((Object[]) peerHash.get(pd
                            .toString()))[0]).doubleValue();
                    Double newvalue = new Double(oldvalue + score.doubleValue());
                    double termquant = ((Double) ((Object[]) peerHash.get(pd
                            .toString()))[2]).doubleValue();
                    termquant += 1;
                    peerHash.put(pd.toString(), new Object[] { newvalue, pd,
                            new Double(termquant) });
                }
            }
        }

        Iterator ita = peerHash.values().iterator();
        while (ita.hasNext()) {
            Object[] tempArray = (Object[]) ita.next();
            if (AND) {
                // The count rises once per post, so it equals the keyword count only when the peer
                // has exactly one post in every list.
                if (((Double) tempArray[2]).doubleValue() == peerMap.size()) {
                    tempList.add(tempArray);
                }
            } else {
                tempList.add(tempArray);
            }
        }
        // Sorts in descending order of slot 0; ties keep their HashMap iteration order because
        // Collections.sort is stable.
        Collections.sort(tempList, new Comparator() {

            public int compare(Object o1, Object o2) {
                Object[] oa1 = (Object[]) o1;
                Object[] oa2 = (Object[]) o2;
                double f1 = ((Double) oa1[0]).doubleValue();
                double f2 = ((Double) oa2[0]).doubleValue();
                if (f1 < f2) {
                    return 1;
                } else if (f1 > f2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < k && i < tempList.size(); i++) {
            finalList.add((Object[]) tempList.get(i));
            Log4Us.debug("[PeerListMergerCORI1] "
                    + ((Object[]) tempList.get(i))[1] + " Score "
                    + ((Object[]) tempList.get(i))[0]);
        }
        return finalList;
    }

}
