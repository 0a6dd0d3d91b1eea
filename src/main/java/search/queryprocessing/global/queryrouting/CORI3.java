/*
 * Ranks peers for a multi-term query by a CORI-style belief score and returns the best k. peerMap
 * maps each query term to the posts that peers published for it. mergePeerLists first averages
 * vocabulary size over distinct peers, then builds a global IDF per term from the summed posts,
 * then adds per-term beliefs into one entry per peer. Entries are filtered by the AND flag, sorted
 * by falling score and cut to k.
 */
package search.queryprocessing.global.queryrouting;

import indexing.pastryindex.PastPostInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import networking.minervapi.MinPeerDescriptor;

import peer.config.Log4Us;

import search.queryprocessing.global.PeerListMergerInterface;

public class CORI3 implements PeerListMergerInterface{

    /**
     * Upper bound on the number of peer entries mergePeerLists returns.
     */
    int k;
    long ringSize;
    double d_b = 0.4;
    /**
     * When true, only peers that posted for every query term are ranked.
     */
    boolean AND;

    public CORI3(int topk, long ringSize, boolean AND) {
	this.k = topk;
	this.ringSize = ringSize;
	this.AND = AND;
    }

    @Override
    public String getPeerListMergingAlgorithmName() {
	return "CORI 3";
    }

    /**
     * Returns Object[] {summed score Double, MinPeerDescriptor, term count Double}, highest score
     * first.
     */
    @Override
    public List mergePeerLists(Map peerMap) {
	List finalList = new LinkedList();
	List tempList = new LinkedList();
	HashMap peerHash = new HashMap();
	double DB, I, T;
	double avg_cw = 0;
	HashSet peers = new HashSet();
	List lst;
	PastPostInterface ppost;
	Iterator iter = peerMap.values().iterator();
	MinPeerDescriptor ppd;
	while (iter.hasNext()) {
	    lst = (List) iter.next();
	    for (int j = 0; j < lst.size(); j++) {
		ppost = (PastPostInterface) lst.get(j);
		ppd = ppost.getPeerDescriptorInterface();
		// A peer is counted once however many terms it posted for, so avg_cw is a per-peer average
		// rather than a per-post one.
		if (!peers.contains(ppd.getUniqueIdentifier())) {
		    avg_cw += ppost.getCollectionStatistics().getNumberOfDistinctTerms();
		}
		peers.add(ppd.getUniqueIdentifier());
	    }
	}
	// With no posts at all this is 0/0, which is NaN, but no peer entries are then built and an
	// empty list is returned.
	avg_cw = avg_cw / peers.size();
	HashMap globalidfs = new HashMap();
	iter = peerMap.keySet().iterator();
	while (iter.hasNext()) {
	    Object key = iter.next();
	    lst = (List) peerMap.get(key);
	    long ndocs = 0;
	    long ndfdocs = 0;
	    for (int j = 0; j < lst.size(); j++) {
		ppost = (PastPostInterface) lst.get(j);
		// ndocs sums the term's DF over all posts, and ndfdocs sums the collection sizes.
		ndocs = ndocs + ppost.getCollectionTermStatistics().getDF();
		ndfdocs = ndfdocs + ppost.getCollectionStatistics().getNumberOfDocuments();
	    }
	    // Example: 1000 documents in all and a summed DF of 100 give ln(10.5)/ln(1001) =
	    // 2.351/6.909 ≈ 0.340.
	    globalidfs.put(key, new Double(Math.log((((double) ndfdocs) + 0.00001) / ndocs + 0.5) / Math.log((double) ndfdocs + 1)));
	}
	Log4Us.debug("AVG_CW:  " + avg_cw);
	MinPeerDescriptor pd;
	PastPostInterface post;
	List list;
	// For each peer post list (where each list is for a separate term)
	for (Iterator PeerListIt = peerMap.values().iterator(); PeerListIt.hasNext();) {
	    list = (List) PeerListIt.next();
	    for (int j = 0; j < list.size(); j++) {
		post = (PastPostInterface) list.get(j);
		pd = post.getPeerDescriptorInterface();
		T = post.getCollectionTermStatistics().getDF(); // Document Frequency of a Term
		// Vocabulary-normalised DF: with DF 50 and a vocabulary equal to avg_cw, T =
		// 50/(50+50+150) = 0.2.
		T = T / (T + 50 + 150 * post.getCollectionStatistics().getNumberOfDistinctTerms() / avg_cw);
		// The post's term must be a key of peerMap; otherwise get returns null and unboxing it
		// throws a NullPointerException.
		I = ((Double)globalidfs.get(post.getCollectionTermStatistics().getTerm())).doubleValue();
		Log4Us.info("Gl IDF of  "+post.getCollectionTermStatistics().getTerm()+" = "+I);
		DB = d_b + (1 - d_b) * T * I;
		// Example: T 0.2 and I 0.340 give 0.4 + 0.6·0.068 = 0.441, which becomes 0.220 for a
		// two-term query.
		DB = DB / peerMap.keySet().size();
		Double score = new Double(DB);
		// Entries are keyed by unique identifier, and each further post adds its score and raises
		// the Double count at index 2.
		if (!peerHash.containsKey(pd.getUniqueIdentifier())) {
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { score, pd, new Double(1) });
		} else {
		    double oldvalue = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[0]).doubleValue();
		    Double newvalue = new Double(oldvalue + score.doubleValue());
		    double termquant = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[2]).doubleValue();
		    termquant++;
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { newvalue, pd, new Double(termquant) });
		}
	    }
	}

	Iterator ita = peerHash.values().iterator();
	while (ita.hasNext()) {
	    Object tempArray[] = (Object[]) ita.next();
	    if (AND) {
		// Under AND, a peer's post count must equal the number of query terms.
		if (((Double) tempArray[2]).doubleValue() == peerMap.size()) {
		    tempList.add(tempArray);
		}
	    } else {
		tempList.add(tempArray);
	    }
	}
	// Sorts in descending order of score, and the stable sort leaves ties in HashMap iteration
	// order.
	Collections.sort(tempList, new Comparator() {
	    @Override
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
	
	// Fewer than k entries come back when fewer peers pass the filter.
	for (int i = 0; i < k && i < tempList.size(); i++) {
	    finalList.add((Object[]) tempList.get(i));
	    Log4Us.info("[PeerListMergerTF] Ich fuege " + ((Object[]) tempList.get(i))[1] + " mit Score " + ((Object[]) tempList.get(i))[0] + " der MergedPeerList hinzu");
	}
	return finalList;
    }

}
