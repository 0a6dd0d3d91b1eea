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

/***
 * A Language Model (as in LMofCallan2) combined with a GLOSS feature.
 * Peers are ranked by their GLOSS score, the best ones are kept and
 * then reordered by their language model score.
 * 
 ***/
public class LMplusGLOSS implements PeerListMergerInterface {

	int k;

	long ringSize;

	/**
	 * The minimum average weight of a term suffix to count toward the GLOSS score; anything below
	 * it counts as 0.
	 */
	double threshold;

	boolean AND;

	public LMplusGLOSS(int topk, long ringSize, boolean AND, double threshold) {
		k = topk;
		this.ringSize = ringSize;
		this.threshold = threshold;
		this.AND = AND;
	}

	public String getPeerListMergingAlgorithmName() {
		return "LMplusGLOSS";
	}

	/***
	 * sum up the language model scores of all query terms per peer and
	 * compute a GLOSS score per peer; select peers by GLOSS score, then
	 * order them by language model score
	 ***/
	public List mergePeerLists(Map peerMap) {
		List finalList = new LinkedList();
		List tempList = new LinkedList();
		HashMap peerHash = new HashMap();
		
		double avg_cw = 0;
		HashSet termsPerPeer = new HashSet();
		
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

			// Per-term background model, as in LMofCallan2.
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

				  // The language model score is kept aside for the final reorder and is not used
				  // in selection.
				  double p = Math.log(lambda *(post.getCollectionTermStatistics().getSumOfTF()+0.0001)/post.getCollectionTermStatistics().getSumOfDocumentLengths()+(1-lambda) * (Double) globalidfs.get(post.getCollectionTermStatistics().getTerm()));

				Double score = new Double(p);

				// if peer is not in hashmap - create new entry
				if (peerHash.containsKey(pd.getUniqueIdentifier()) == false) {
					LinkedList postlist = new LinkedList();
					postlist.add(post);
					// Layout here differs from the other mergers: {descriptor, posts of this peer,
					// summed LM score}.
					peerHash.put(pd.getUniqueIdentifier(), new Object[] { pd, postlist, score });
				} else {
					// if peer is in hashmap - add score and remember the post
					double oldvalue = ((Double) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[2]).doubleValue();
					Double newvalue = new Double(oldvalue + score.doubleValue());
					LinkedList postlist = (LinkedList) ((Object[]) peerHash.get(pd.getUniqueIdentifier()))[1];
					postlist.add(post);
					peerHash.put(pd.getUniqueIdentifier(), new Object[] { pd, postlist, newvalue });
				}
			} // for (int j=0;j<list.size();j++)
		} // while(PeerListIt.hasNext()==true)

		// create linked list for sorting later on
		Iterator ita = peerHash.values().iterator();
		while (ita.hasNext() == true) {
			Object[] temp_array = (Object[]) ita.next();
			LinkedList postlist = (LinkedList) temp_array[1];
				
			// Drops a peer only when AND is set and it lacks a post for some query term. The
			// non-short-circuit & is harmless with booleans.
			if (!(postlist.size() != peerMap.size() & AND == true)) {
			
				// sort post list according to df of each term - lowest df first
				Collections.sort(postlist, new Comparator() {
					public int compare(Object o1, Object o2) {
						PastPostInterface p1 = (PastPostInterface) o1;
						PastPostInterface p2 = (PastPostInterface) o2;
						long df1 = p1.getCollectionTermStatistics().getDF();
						long df2 = p2.getCollectionTermStatistics().getDF();
						if (df1 < df2) {
							return -1;
						} else {
							if (df1 > df2){
								return 1;
							} else {
								return 0;
							}
						}
					}
				});
			
				int i=0;
				double score=0;
				
				Log4Us.info("Peer "+ ((MinPeerDescriptor)temp_array[0]).getUniqueIdentifier());
				
				for(;i<postlist.size();i++){
					PastPostInterface post= (PastPostInterface) postlist.get(i);
					long DF=0;
					if(i!=0){
						// Documents estimated to contain this term and all later ones but not the
						// earlier ones. Example: DFs 5, 20 give bands 5 and 15.
						DF=(((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF())-(((PastPostInterface) postlist.get(i-1)).getCollectionTermStatistics().getDF());
					}else{
						DF=((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF();
					}
					Log4Us.info("==========");
					Log4Us.info("curDF is: "+((PastPostInterface) postlist.get(i)).getCollectionTermStatistics().getDF());
					Log4Us.info("DF is: "+DF);
					Log4Us.info("Terms stat");
					double average_doc_weight=0;
					// Summed weight of terms i..end: average TF per document times log(N/DF), divided
					// as doubles.
					for(int j=i;j<postlist.size();j++){
						average_doc_weight+=((((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getSumOfTF()+0.00001)/(((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF()))*Math.log(((double) ((PastPostInterface) postlist.get(j)).getCollectionStatistics().getNumberOfDocuments())/(((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF()));
						Log4Us.info(" AVG_TF is "+(((((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getSumOfTF()+0.00001)/(((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF()))));
						Log4Us.info(" IDF is "+Math.log(((double) ((PastPostInterface) postlist.get(j)).getCollectionStatistics().getNumberOfDocuments())/(((PastPostInterface) postlist.get(j)).getCollectionTermStatistics().getDF())));
					}
					if(average_doc_weight<threshold){
						average_doc_weight=0;
					}
					// Each DF band contributes its suffix weight; bands under the threshold add
					// nothing.
					score+=average_doc_weight*DF;
					Log4Us.info("Average Weight is: "+average_doc_weight);
				}
			
				// New layout {GLOSS score, descriptor, LM score}, which the two sorts below use.
				tempList.add(new Object[] {new Double(score), temp_array[0], temp_array[2]});
			}
		}

		// sort list
		int rudetopk=k;
		Collections.sort(tempList, new Comparator() {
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

		// put first rudetopk results in final list
		for (int i = 0; (i < rudetopk && i < tempList.size()); i++) {
			// The final list holds at most k peers, taken from the top GLOSS scores.
			finalList.add((Object[]) tempList.get(i));
			Log4Us.info("[PeerListMergerTF] Ich fuege "
					+ ((Object[]) tempList.get(i))[1] + " mit Score "
					+ ((Object[]) tempList.get(i))[0] + " der MergedPeerList hinzu");
		}
		
		// reorder the selected peers by their language model score
		Collections.sort(finalList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object[] oa1 = (Object[]) o1;
				Object[] oa2 = (Object[]) o2;
				double f1 = ((Double) oa1[2]).doubleValue();
				double f2 = ((Double) oa2[2]).doubleValue();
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
		

		return finalList;
	} // end of method
}
