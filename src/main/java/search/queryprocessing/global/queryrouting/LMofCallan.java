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
 * Language model based peer ranking after (Callan, 2002).
 * 
 * The background model of a term is the sum of its TF values over all peers
 * divided by the sum of their collection sizes.
 * 
 ***/
public class LMofCallan implements PeerListMergerInterface {

	/**
	 * Maximum number of peers returned; a value of zero or less yields an empty list.
	 */
	int k;

	long ringSize;

	boolean AND;

	/**
	 * Weight of the peer's own term model; the remaining 0.3 goes to the background model.
	 */
	double lambda = 0.7;

	public LMofCallan(int topk, long ringSize, boolean AND) {
		k = topk;
		this.ringSize = ringSize;
		this.AND = AND;
	}

	public String getPeerListMergingAlgorithmName() {
		return "LM Callan 2002";
	}

	/***
	 * go through all RSVs and sum up the scores of all query terms per peer,
	 * then order peers according to that sum
	 ***/
	public List mergePeerLists(Map peerMap) {
		List finalList = new LinkedList();
		List tempList = new LinkedList();
		HashMap peerHash = new HashMap();
		HashMap globalidfs = new HashMap();

		// get global idfs, thus F(t)
		Iterator iter = peerMap.keySet().iterator();
		while (iter.hasNext() == true) {
			Object key = iter.next();
			List lst = (List) peerMap.get(key);
			long overall_size = 0;
			long overall_terms = 0;
			for (int j = 0; j < lst.size(); j++) {
				PastPostInterface ppost = (PastPostInterface) lst.get(j);
				overall_size += ppost.getCollectionStatistics()
						.getCollectionSize();
				overall_terms += ppost.getCollectionTermStatistics()
						.getSumOfTF();
			}

			// Keyed by query term. The 0.001 keeps the log argument above zero for a term with no
			// TF anywhere, and the +1 avoids division by zero on empty collections. Example: TF
			// sums 50, sizes 999 gives 50.001/1000, about 0.05.
			globalidfs.put(key,new Double((overall_terms+0.001)/(overall_size+1)));

		}
		Iterator PeerListIt = peerMap.values().iterator();
		while (PeerListIt.hasNext() == true) {
			List list = (List) PeerListIt.next();
			for (int j = 0; j < list.size(); j++) {
				PastPostInterface post = (PastPostInterface) list.get(j);
				MinPeerDescriptor pd = post.getPeerDescriptorInterface();

				// calculate RSV(q,d)

				double sumOfTFs = (double) post.getCollectionTermStatistics()
						.getSumOfTF();
				double collectionSize = (double) post
						.getCollectionStatistics().getCollectionSize();
				
				// The lookup relies on each post's term matching the peerMap key it was listed
				// under; a term missing from globalidfs makes the unboxing throw.
				double gidf = (Double)globalidfs.get(post.getCollectionTermStatistics().getTerm());
				  // A collection size of zero gives an infinite or NaN ratio, which then carries
				  // into the peer's summed score.
				  double p = Math.log(lambda *(sumOfTFs/collectionSize)+(1-lambda) * gidf);

				Double score = new Double(p);

				// if peer is not in hashmap - create new entry
				if (peerHash.containsKey(pd.getUniqueIdentifier()) == false) {
					// Entry layout is {summed score, descriptor, number of terms seen}; the sort
					// and the AND filter read indexes 0 and 2.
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
				// With AND, a peer survives only if it appeared for every query term, which
				// assumes a peer occurs at most once per term list.
				if (((Double) tempArray[2]).doubleValue() == peerMap.size()) {
					tempList.add(tempArray);
				}

			} else
				tempList.add(tempArray);
		}

		// sort list
		Collections.sort(tempList, new Comparator() {
			// Descending by summed score, so the best peer comes first.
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
			// Each returned element is the whole {score, descriptor, count} array.
			finalList.add((Object[]) tempList.get(i));
			Log4Us.info("[PeerListMergerLMofCallan1] "+ ((Object[]) tempList.get(i))[1] + " Score " + ((Object[]) tempList.get(i))[0]);
		}

		return finalList;
	} // end of method
}
