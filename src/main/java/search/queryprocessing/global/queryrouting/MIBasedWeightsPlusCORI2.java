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

/**
 *      MIBasedWeightsPlusCORI2:
 *
 *      Peer list merger that scores peers with a CORI-like formula per query term
 *      and weights each term with a mutual information based weight.
 */
public class MIBasedWeightsPlusCORI2 implements PeerListMergerInterface
{
	/**
	 * Upper bound on the length of the returned list; the final loop stops at k or at the number
	 * of candidate peers, whichever is smaller.
	 */
	int k;//number of result peers
	long ringSize;
	double d_b=0.4;
	double d_t=0.4;
	boolean AND;//Boolean semantics AND is true, OR is false

	/**
	 * The ring size enters the inverse-list-length factor of every score, so it must be greater
	 * than zero for the log ratio to be defined.
	 */
	public MIBasedWeightsPlusCORI2(int topk, long ringSize, boolean AND)
	{
		this.k = topk;
		this.ringSize = ringSize;
		this.AND = AND;
	}

	public String getPeerListMergingAlgorithmName()
	{
		return "MIBasedWeightsPlusCORI2";
	}

	/**
	 *            PeerScore=  SUM_i=1,t mi*((d_b + (1.0-d_b)*T_i*I_i)*(1/number of query terms))
	 */
	public List mergePeerLists(Map peerMap)
	{
		List finalList = new LinkedList(); //result List
		List tempList = new LinkedList();
		HashMap peerHash = new HashMap();  // a HashMap-->own Data structure for storing merging information

		// Each peer's distinct terms and documents are counted once, however many term lists it
		// appears in, because the peers set filters repeats.
		double numberOfTermsInKnownCollections = 0.0;
		double numberOfDocumentsInKnownCollections = 0.0;
		HashSet peers = new HashSet();
		Map globals = new HashMap();
		Map termToWeight = new HashMap();

		Iterator iter = peerMap.values().iterator();
		//sums up the collection statistics of all known peers and the global df per term:
		while (iter.hasNext())
		{

			List lst = (List) iter.next();

			long gdf = 0;
			String term = "";

			for(int j=0; j<lst.size(); j++)
			{
				PastPostInterface ppost = (PastPostInterface)lst.get(j);
				term = ppost.getCollectionTermStatistics().getTerm();

				MinPeerDescriptor ppd = ppost.getPeerDescriptorInterface();
				if (!peers.contains( ppd.getUniqueIdentifier() ) )
				{
					numberOfTermsInKnownCollections += ppost.getCollectionStatistics().getNumberOfDistinctTerms();
					numberOfDocumentsInKnownCollections += ppost.getCollectionStatistics().getNumberOfDocuments();


					peers.add( ppd.getUniqueIdentifier() );
				}

				gdf += ppost.getCollectionTermStatistics().getDF();
			}

			// If a term's list is empty, the term stays "" and the global df is 0, so an empty
			// list stores a zero count under the empty key.
			globals.put(term, new Long(gdf));


		}

		//	calculates the MI Weights:

		Iterator termIterator = peerMap.keySet().iterator();
		while (termIterator.hasNext())
		{
			String term = (String) termIterator.next();

			Iterator listForTermIterator = ((List) (peerMap.get(term))).iterator();
			double weight = 0;

			while (listForTermIterator.hasNext())
			{
				PastPostInterface post = (PastPostInterface) listForTermIterator.next();

				double cs = post.getCollectionStatistics().getNumberOfDocuments();

				// pC and pT share the document total of all known peers as denominator; with no
				// peers at all this is a division by zero and gives NaN or infinity.
				double pC = (cs/numberOfDocumentsInKnownCollections);
				double pT = (double)((Long)globals.get(term)).longValue()/numberOfDocumentsInKnownCollections;

				double df = post.getCollectionTermStatistics().getDF();
				double pTandC = df/cs;

				// Each posting adds pC*log(pTandC/(pT*pC)). Example: cs=100, total=1000, df=10,
				// gdf=50 gives pC=0.1, pT=0.05, pTandC=0.1 and a contribution of 0.1*log(20),
				// about 0.30.
				weight += pC * Math.log ( pTandC/(pT*pC) );
			}

			System.out.println("average MI for term " +term+ " = "+weight);

			termToWeight.put(term, new Double(weight) );

		}

		//calculate PeerScores:
		double avg_cw = numberOfTermsInKnownCollections/ (double)peers.size();

		Iterator PeerListIt = peerMap.values().iterator();
		while (PeerListIt.hasNext())
		{
			List list = (List)PeerListIt.next();

			// Enumerate over all entries of the peer list
			for (int j=0; j < list.size(); j++)
			{
				PastPostInterface post = (PastPostInterface)list.get(j);
				MinPeerDescriptor pd = post.getPeerDescriptorInterface();

				double df = (double)post.getCollectionTermStatistics().getDF();
				// CORI T component. The distinct-term count of the peer is scaled by the average
				// over all known peers, so a peer of average size adds 50+150 to the denominator.
				double t = df / (df + 50 + (150L*post.getCollectionStatistics().getNumberOfDistinctTerms()/avg_cw ));
				double i = Math.log( ((double)ringSize+0.5) / (double)list.size()) / Math.log(ringSize + 1L);
				// Dividing by the number of query terms keeps the sum over all terms of one peer
				// within the range of a single term's score.
				double p = (( (d_b + (1.0 - d_b)*t*i)  / peerMap.keySet().size() ));

				String term = post.getCollectionTermStatistics().getTerm();

				double weight = ((Double)termToWeight.get(term)).doubleValue();

				Double score = new Double( weight * p );

				// Try to find the trio (PeerScore, PeerDescriptor, number of terms) in our
				// own Data structure (peerHash)
				if(!peerHash.containsKey( pd.getUniqueIdentifier() ) )
				{
					// Array layout {score, descriptor, count of terms seen}; the sort reads index
					// 0, the AND filter reads index 2 and the log reads index 1.
					peerHash.put(pd.getUniqueIdentifier(), new Object[]{score, pd ,new Double(1.0)} );
				}
				else
				{
					// add the score value
					double oldvalue = ((Double)((Object[])peerHash.get(pd.getUniqueIdentifier()))[0]).doubleValue();
					Double newvalue = new Double(oldvalue+score.doubleValue());
					double termquant = ((Double)((Object[])peerHash.get(pd.getUniqueIdentifier()))[2]).doubleValue();
					termquant ++;
					// A new array replaces the old entry instead of updating it in place, so the
					// score and count always move together.
					peerHash.put(pd.getUniqueIdentifier(), new Object []{newvalue, pd, new Double(termquant)});
				}
			}
		}

		Iterator ita = peerHash.values().iterator();
		while(ita.hasNext())
		{
			Object[] tempArray = (Object[])ita.next();
			//if AND semantics
			if (AND == true)
			{
				// Under AND a peer is kept only when it appeared in every term list, that is once
				// per key of peerMap.
				if(((Double)tempArray[2]).doubleValue() == (double)peerMap.size())
				{
					tempList.add(tempArray);
				}

			}
			//OR semantics
			else
			{
				tempList.add(tempArray);
			}
		}
		// Sorts by descending score; equal scores compare as 0, so the sort keeps their order from
		// the hash iteration.
		Collections.sort(tempList, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Object[] oa1 = (Object[])o1;
				Object[] oa2 = (Object[])o2;
				double f1 = ((Double)oa1[0]).doubleValue();
				double f2 = ((Double)oa2[0]).doubleValue();
				if (f1 < f2)
					return 1;
				else if (f1 > f2)
					return -1;
				else
					return 0;

			}
		});

		// Setting the Length of theFinalList
		for(int i=0; i < k && i < tempList.size(); i++)
		{
			finalList.add((Object[])tempList.get(i));
			Log4Us.debug("[PeerListMergerCORI2] "+ ((Object[])tempList.get(i)) [1]+ " Score " + ((Object[])tempList.get(i)) [0]);
		}

		return finalList;
	}

}
