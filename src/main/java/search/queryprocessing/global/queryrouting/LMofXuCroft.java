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

/***
 * Language Model after (Xu and Croft, 1999)
 * (where we assume that each term is seen at most once in a query)
 * 
 ***/
public class LMofXuCroft implements PeerListMergerInterface {

	/**
	 * Maximum number of peers returned.
	 */
	int k;

	long ringSize;

	boolean AND;

	public LMofXuCroft(int topk, long ringSize, boolean AND) {
		k = topk;
		this.ringSize = ringSize;
		this.AND = AND;
	}

	public String getPeerListMergingAlgorithmName() {
		return "LM XuCroft";
	}

	/***
	 * go through all RSVs and sum up the scores of all query terms per peer,
	 * then order peers according to that sum
	 ***/
	public List mergePeerLists(Map peerMap) {
		List finalList = new LinkedList();
		List tempList = new LinkedList();
		HashMap peerHash = new HashMap();

		Iterator PeerListIt = peerMap.values().iterator();
		while (PeerListIt.hasNext() == true) {
			List list = (List) PeerListIt.next();
			for (int j = 0; j < list.size(); j++) {
				PastPostInterface post = (PastPostInterface) list.get(j);
				MinPeerDescriptor pd = post.getPeerDescriptorInterface();
				
				//query length is |Q|
				double query_length = (peerMap.keySet()).size();
				// TF given as sum of all published TF values for a certain term 
				double term_freq = (double) post.getCollectionTermStatistics()
						.getSumOfTF();
				
				//collection length is number of terms that flow into collection
				double collection_length = (double) post.getCollectionStatistics().getCollectionSize();
				
				//collection voc length is number of distinct terms
				double collection_voc_length = (double) post.getCollectionStatistics()
				.getNumberOfDistinctTerms();

				// calculate RSV(q,d):
				// -1/|Q| * Log[(1/|Q|) / ((TF+0.01)/(|D|+0.01*|V|))]
				double p = -1/query_length*Math.log((1/query_length)/((term_freq+0.01)/(collection_length+0.01*collection_voc_length)));

				// The score is -1/|Q| * log((1/|Q|)/P(t|D)), which grows as P(t|D) rises. Example:
				// |Q|=2, TF 10, |D| 1000, |V| 100 gives P about 0.01, so the score is
				// 0.5*log(0.02), about -1.96.
				Double score = new Double(p);

				// if peer is not in hashmap - create new entry
				if (peerHash.containsKey(pd.getUniqueIdentifier()) == false) {
					// Layout {score, descriptor, term count}, which the AND filter and sort depend
					// on.
					peerHash.put(pd.getUniqueIdentifier(), new Object[] { score, pd, new Double(1) });
				} else {
					// if peer is in hashmap - add score and count the term
					double oldvalue = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[0]).doubleValue();
					Double newvalue = new Double(oldvalue + score.doubleValue());
					double termquant = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[2]).doubleValue();
					termquant += 1;
					peerHash.put(pd.getUniqueIdentifier(), new Object[] { newvalue, pd, new Double(termquant) });
				}
			} // for (int j=0;j<list.size();j++)
		} // while(PeerListIt.hasNext()==true)

		// create linked list for sorting later on
		Iterator ita = peerHash.values().iterator();
		while (ita.hasNext() == true) {
			Object[] tempArray = (Object[]) ita.next();
			if (AND == true) {
				// With AND, a peer must appear in every term's list to be kept.
				if (((Double) tempArray[2]).doubleValue() == peerMap.size()) {
					tempList.add(tempArray);
				}

			} else
				tempList.add(tempArray);
		}

		// sort list
		Collections.sort(tempList, new Comparator() {
			// Descending by summed score.
			public int compare(Object o1, Object o2) {
				Object[] oa1 = (Object[]) o1;
				Object[] oa2 = (Object[]) o2;
				double f1 = ((Double) oa1[0]).doubleValue();
				double f2 = ((Double) oa2[0]).doubleValue();
				if (f1 < f2) {
					return 1;
				} else {
					if (f1 > f2) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});

		// put first topk results in final list
		for (int i = 0; (i < k && i < tempList.size()); i++) {
			// Each element is the {score, descriptor, count} array.
			finalList.add((Object[]) tempList.get(i));
			Log4Us.info("[PeerListMergerLMofXUCroft] "
					+ ((Object[]) tempList.get(i))[1] + " Score "
					+ ((Object[]) tempList.get(i))[0]);
		}

		return finalList;
	} // end of method

}
