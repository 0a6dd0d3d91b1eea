/*
 * Ranks peers with the same slice-based estimate as GLOSS1 and logs every intermediate value. It
 * differs in adding 0.00001 to each term's TF sum before averaging. Posts are grouped per peer and
 * sorted by rising DF, and each DF difference is multiplied by the summed weight of the terms from
 * that position on. The scores are sorted in falling order and cut to k.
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

public class GLOSS3 implements PeerListMergerInterface {

    int k;
    long ringSize;
    /**
     * Slice weights below this value are replaced by 0 before they are multiplied in.
     */
    double threshold;
    boolean AND;

    public GLOSS3(int topk, long ringSize, boolean AND, double threshold) {
	this.k = topk;
	this.ringSize = ringSize;
	this.threshold = threshold;
	this.AND = AND;
    }

    @Override
    public String getPeerListMergingAlgorithmName() {
	return "GLOSS 3";
    }

    /**
     * Returns Object[] {score Double, MinPeerDescriptor}, highest score first.
     */
    @Override
    public List mergePeerLists(Map peerMap) {
	List finalList = new LinkedList();
	List tempList = new LinkedList();
	HashMap peerHash = new HashMap();
	double avg_cw = 0;
	HashSet peers = new HashSet();
	List list; // List of PastPostInterfaces
	MinPeerDescriptor pd;
	PastPostInterface post;
	
	// For each peer post list (where each list is for a separate term)
	for (Iterator PeerListIt = peerMap.values().iterator(); PeerListIt.hasNext();) {
	    list = (List) PeerListIt.next();
	    for (int j = 0; j < list.size(); j++) {
		post = (PastPostInterface) list.get(j);
		pd = post.getPeerDescriptorInterface();
		Double score = new Double(0.0);
		// Groups posts by the peer's unique identifier into {descriptor, post list}.
		if (!peerHash.containsKey(pd.getUniqueIdentifier())) {
		    LinkedList postlist = new LinkedList();
		    postlist.add(post);
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { pd, postlist });
		} else {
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
	    // Under AND, peers without one post per query term are dropped before scoring.
	    if (AND & postlist.size() != peerMap.size()) {
		continue;
	    }
	    // Rising DF keeps each difference computed below at zero or more.
	    Collections.sort((List) postlist, new Comparator() {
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
	    // DF is reassigned on every pass, so no value carries over between slices.
	    long DF = 0;
	    
	    Log4Us.info("Peer "+((MinPeerDescriptor)temp_array[0]).getUniqueIdentifier());
	    for (int i = 0; i < postlist.size(); i++) {
		if (i != 0) { // not first elements
		    // Example: sorted DFs 10 and 40 give slices of 10 and 30 documents.
		    DF = ((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF() - ((PastPostInterface) postlist.get(i - 1)).getCollectionTermStatistics().getDF();
		} else { // 0th elements
		    DF = ((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF();
		}
		Log4Us.info("==========");
		Log4Us.info("curDF is: " + ((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF());
		Log4Us.info("DF is: " + DF);
		Log4Us.info("Terms stat" );
		double average_doc_weight = 0;
		// Only terms from position i onward are summed, because slice i is taken to lack the rarer
		// terms before it.
		for (int j = i; j < postlist.size(); j++) {
		    // The IDF factor is the j-th term's, divided as doubles. Example: 1000 docs / 300 df
		    // gives log 3.33 = 1.20.
		    average_doc_weight = average_doc_weight + ((((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getSumOfTF() + 0.00001) / ((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF() * Math.log((double) ((PastPostInterface) postlist.get(j)).getCollectionStatistics().getNumberOfDocuments()/((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF()));
		    Log4Us.info(" AVG_TF is " + (((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getSumOfTF() + 0.00001) / ((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF());
		    Log4Us.info(" IDF is " + Math.log(((double) ((PastPostInterface) postlist.get(j)).getCollectionStatistics().getNumberOfDocuments()/((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF())));
		}
		// A slice whose summed weight falls under the threshold adds nothing to the score.
		if (average_doc_weight < threshold) {
		    average_doc_weight = 0;
		}
		// Example: weights 9.21 and 3.22 with slices of 10 and 30 give 10·12.43 + 30·3.22 ≈ 220.9.
		score = score + DF * average_doc_weight;
		
		Log4Us.info("Average Weight is: " + average_doc_weight);
	    }
	    tempList.add(new Object[] { new Double(score), temp_array[0] });

	}
	// Sorts in descending order of score, and equal scores keep their HashMap iteration order.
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
	// Keeps at most k entries, or fewer when fewer peers were scored.
	for (int i = 0; i < k && i < tempList.size(); i++) {
	    finalList.add((Object[]) tempList.get(i));
	    Log4Us.info("[PeerListMergerTF] Ich fuege " + ((Object[]) (Object[]) tempList.get(i))[1] + " mit Score " + ((Object[]) (Object[]) tempList.get(i))[0] + " der MergedPeerList hinzu");
	}
	return finalList;
    }

}
