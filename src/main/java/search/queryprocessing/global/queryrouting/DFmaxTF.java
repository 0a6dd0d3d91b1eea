/*
 * Ranks peers by a log-linear mix of each term's document frequency and maximum term frequency,
 * summed over the query terms a peer posted for, and returns the best k. One pass over peerMap's
 * post lists builds one entry per peer. The entries are then filtered by the AND flag, sorted by
 * falling score and cut to k.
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

public class DFmaxTF implements PeerListMergerInterface {

    int k;
    long ringSize;
    /**
     * Weight of ln(df), while 1 − alpha weights ln(maxTF), so 0.5 weighs both equally.
     */
    double alpha = 0.5;
    boolean AND;

    
    public DFmaxTF(int topk, boolean AND, double alpha) {
	this.k = topk;
	this.AND = AND;
	this.alpha=alpha;
    }

   
    @Override
    public String getPeerListMergingAlgorithmName() {
	return "PeerListMergerPostScoreSum alpha";
    }

    /**
     * Returns Object[] {summed score Double, MinPeerDescriptor, term count Double, document count
     * Long}, highest score first.
     */
    @Override
    public List mergePeerLists(Map peerMap) {
	List finalList = new LinkedList();
	List tempList = new LinkedList();
	HashMap peerHash = new HashMap();
	
	List list; // List of PastPostInterfaces
	MinPeerDescriptor pd;
	PastPostInterface post;
	
	
	
	// for each peer post list 
	for (Iterator PeerListIt = peerMap.values().iterator(); PeerListIt.hasNext();) {
	    list = (List) PeerListIt.next();
	    
	    for (int j = 0; j < list.size(); j++) {
		post = (PastPostInterface) list.get(j);
		pd = post.getPeerDescriptorInterface();
		
		
		double df = post.getCollectionTermStatistics().getDF();
		double maxTF = post.getCollectionTermStatistics().getMaxTF();
		long numberOfDocuments = post.getCollectionStatistics().getNumberOfDocuments();
		
		// Example with alpha 0.5: df 100 and maxTF 10 give 0.5·4.605 + 0.5·2.303 = 3.454. With
		// alpha strictly between 0 and 1, a df or maxTF of 0 makes the score −Infinity, which
		// sorts last.
		Double score = new Double(alpha*Math.log(df)+(1-alpha)*Math.log(maxTF));
		
		if (!peerHash.containsKey(pd.getUniqueIdentifier())) {
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { score, pd, new Double(1), new Long(numberOfDocuments) });
		} else {
		    double oldvalue = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[0]).doubleValue();

		    Double newvalue = new Double(oldvalue + score.doubleValue());

		    double termquant = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[2]).doubleValue();
		    termquant++;
		    // The document count at index 3 is replaced by the latest post's value and is not
		    // summed.
		    peerHash.put(pd.getUniqueIdentifier(), new Object[] { newvalue, pd, new Double(termquant), new Long(numberOfDocuments) });
		}
	    }
	}
	
	// sort out
	Iterator ita = peerHash.values().iterator();
	while (ita.hasNext()) {
	    Object tempArray[] = (Object[]) ita.next();
	    // Under AND, the count at index 2 must equal the number of query terms.
	    if (AND) {
		if (((Double) tempArray[2]).doubleValue() == peerMap.size()) {
		    tempList.add(tempArray);
		}
	    } else {
		tempList.add(tempArray);
	    }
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
	for (int i = 0; i < k && i < tempList.size(); i++) {
	    Object[] oa = (Object[])tempList.get(i);
	    finalList.add(oa);
	    long NumberOfDoc = ((Long)((Object[])peerHash.get(((MinPeerDescriptor)oa[1]).getUniqueIdentifier()))[3]).longValue();
	    Log4Us.debug("[PeerListMergerDFmaxTF] "+ ((Object[]) (Object[]) tempList.get(i))[1]+" Score "+ ((Object[]) (Object[]) tempList.get(i))[0]);
	}
	return finalList;
    }
}
