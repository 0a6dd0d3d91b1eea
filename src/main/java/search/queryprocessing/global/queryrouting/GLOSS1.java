/*
 * Ranks peers by a GLOSS-style estimate of summed document weight and returns the best k. Posts
 * are first grouped by peer. Each peer's posts are sorted by rising DF and split into nested
 * document slices, and each slice is credited with the averaged weights of all terms whose DF
 * reaches it. Per-peer scores are then sorted in falling order and cut to k.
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

public class GLOSS1 implements PeerListMergerInterface {

    int k;
    long ringSize;
    /**
     * Minimum summed weight for a slice, and a slice below it contributes nothing.
     */
    double threshold;
    boolean AND;

    public GLOSS1(int topk, long ringSize, boolean AND, double threshold) {
	this.k = topk;
	this.ringSize = ringSize;
	this.threshold = threshold;
	this.AND = AND;
    }

    @Override
    public String getPeerListMergingAlgorithmName() {
	return "GLOSS 1";
    }

    /**
     * Returns Object[] {score Double, MinPeerDescriptor}, a two-element layout unlike the CORI3
     * and DFmaxTF entries, highest score first.
     */
    @Override
    public List mergePeerLists(Map peerMap) {
	List finalList = new LinkedList();
	List tempList = new LinkedList();
	HashMap peerHash = new HashMap();

	List list; // List of PastPostInterfaces
	MinPeerDescriptor pd;
	PastPostInterface post;

	// For each peer post list (where each list is for a separate term)
	for (Iterator PeerListIt = peerMap.values().iterator(); PeerListIt.hasNext();) {
	    list = (List) PeerListIt.next();

	    for (int j = 0; j < list.size(); j++) {
		post = (PastPostInterface) list.get(j);
		pd = post.getPeerDescriptorInterface();
		// peer to posts hash

		if (!peerHash.containsKey(pd.getUniqueIdentifier())) {
		    LinkedList postlist = new LinkedList();
		    postlist.add(post);
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { pd, postlist });
		} else { // merges the postList for the value
		    LinkedList postlist = (LinkedList) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[1];
		    postlist.add(post);
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { pd, postlist });
		}
	    }
	}
	// sort out
	Iterator ita = peerHash.values().iterator();
	while (ita.hasNext()) {
	    Object temp_array[] = (Object[]) ita.next();
	    LinkedList postlist = ((LinkedList) temp_array[1]);

	    // Under AND, a peer needs one post per query term, or it is skipped before scoring.
	    if (AND & postlist.size() != peerMap.size()) { // AND
		continue;
	    }
	    // Rising DF order keeps each DF difference below at zero or more.
	    Collections.sort((List) postlist, new Comparator() { // sort
		public int compare(Object o1, Object o2) {
		    PastPostInterface p1 = (PastPostInterface) o1;
		    PastPostInterface p2 = (PastPostInterface) o2;
		    long df1 = (p1.getCollectionTermStatistics().getDF());
		    long df2 = (p2.getCollectionTermStatistics().getDF());
		    if (df1 < df2) {
			return -1;
		    } else if (df1 > df2) {
			return 1;
		    } else {
			return 0;
		    }
		}
	    });
	    double score = 0;

	    for (int i = 0; i < postlist.size(); i++) {
		PastPostInterface post2 = (PastPostInterface) postlist.get(i);
		long DF = 0;

		if (i != 0) { // not first elements
		    // Slice i holds DF_i − DF_(i−1) documents, taken to contain terms i onward but none of
		    // the rarer ones before them.
		    DF = ((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF() - ((PastPostInterface) postlist.get(i - 1)).getCollectionTermStatistics().getDF();
		} else { // 0th elements
		    DF = ((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF();
		}

		double avgDW = 0;
		// Sums avgTF·idf over the terms present in this slice, from position i to the end.
		for (int j = i; j < postlist.size(); j++) {
		    long df = ((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF();
		    long sumOfTF = ((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getSumOfTF();
		    long numOfDocs = ((PastPostInterface) postlist.get(j)).getCollectionStatistics().getNumberOfDocuments();
		    // avg. TF and IDF
		    double avgTF = (double)sumOfTF/df;
		    // Example: a TF sum of 20 over df 10 gives avgTF 2, and 1000 documents give idf
		    // ln(100) = 4.605, for a weight of 9.21.
		    double idf = Math.log((double) numOfDocs / df);
		    avgDW += avgTF*idf;
		}

		if (avgDW < threshold) {
		    avgDW = 0.0; // below the threshold, they are discarded
		}

		// Example: DFs 10 (weight 9.21) and 40 (weight 3.22) give 10·12.43 + 30·3.22 ≈ 124.3 +
		// 96.6 = 220.9.
		score = score + DF * avgDW;
	    }
	    tempList.add(new Object[] { new Double(score), temp_array[0] });

	}

	// Sorts in descending order of score.
	Collections.sort(tempList, new Comparator() {
	    public int compare(Object o1, Object o2) {
		Object tempa1[] = (Object[]) o1;
		Object tempa2[] = (Object[]) o2;
		double f1 = ((Double) tempa1[0]).doubleValue();
		double f2 = ((Double) tempa2[0]).doubleValue();
		if (f1 < f2) {
		    return 1;
		} else if (f1 > f2) {
		    return -1;
		} else {
		    return 0;
		}
	    }
	});
	// Fewer than k entries come back when fewer peers are scored.
	for (int i = 0; i < k && i < tempList.size(); i++) {
	    finalList.add((Object[]) tempList.get(i));
	    Log4Us.info("[PeerListMergerGLOSS1] " + ((Object[]) (Object[]) tempList.get(i))[1] + " Score " + ((Object[]) (Object[]) tempList.get(i))[0]);
	}
	return finalList;
    }

}
