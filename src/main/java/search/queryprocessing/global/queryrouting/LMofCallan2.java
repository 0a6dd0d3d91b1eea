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
 * 
 * Similar to LMofCallan, only that the peer's term model uses the summed TF
 * of the term divided by the term's sum of document lengths.
 * 
 ***/
public class LMofCallan2 implements PeerListMergerInterface {

	/**
	 * Maximum number of peers returned.
	 */
	int k;

	long ringSize;

	boolean AND;

	public LMofCallan2(int topk, long ringSize, boolean AND) {
		k = topk;
		this.ringSize = ringSize;
		this.AND = AND;
	}

	public String getPeerListMergingAlgorithmName() {
		return "LMofCallan2";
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

		// get global idfs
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

			// Background model per query term: summed TF over summed collection size. The small
			// constants keep it positive and the division defined when there are no posts.
			globalidfs.put(key,new Double((overall_terms+0.001)/(overall_size+1)));
			Log4Us.info("global lm: "+((overall_terms+0.001)/(overall_size+1)));

		}
		Iterator PeerListIt = peerMap.values().iterator();
		while (PeerListIt.hasNext() == true) {
			List list = (List) PeerListIt.next();
			for (int j = 0; j < list.size(); j++) {
				PastPostInterface post = (PastPostInterface) list.get(j);
				MinPeerDescriptor pd = post.getPeerDescriptorInterface();

				// calculate RSV(q,d)
				double lambda = 0.7;

				  // The peer model is (TF+0.0001) divided by the term's summed document lengths,
				  // with a 0.7/0.3 mix. Example: TF 10, lengths 1000, background 0.05 gives
				  // log(0.007+0.015), about -3.8. Zero document lengths make the first part
				  // infinite.
				  double p = Math.log(lambda *(post.getCollectionTermStatistics().getSumOfTF()+0.0001)/post.getCollectionTermStatistics().getSumOfDocumentLengths()+(1-lambda) * (Double) globalidfs.get(post.getCollectionTermStatistics().getTerm()));

				Double score = new Double(p);

				// if peer is not in hashmap - create new entry
				if (peerHash.containsKey(pd.getUniqueIdentifier()) == false) {
					// Layout {score, descriptor, term count}; indexes 0 and 2 are read below.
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
				// Under AND, only peers that were seen once for every query term are kept.
				if (((Double) tempArray[2]).doubleValue() == peerMap.size()) {
					tempList.add(tempArray);
				}

			} else
				tempList.add(tempArray);
		}

		// sort list
		Collections.sort(tempList, new Comparator() {
			// Higher summed log score sorts first.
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
			// The returned elements are the full arrays, not descriptors.
			finalList.add((Object[]) tempList.get(i));
			Log4Us.info("[PeerListMergerTF] Ich fuege "
					+ ((Object[]) tempList.get(i))[1] + " mit Score "
					+ ((Object[]) tempList.get(i))[0] + " der MergedPeerList hinzu");
		}

		return finalList;
	} // end of method
}
