package search.queryprocessing.global.queryrouting;

import indexing.pastryindex.PastPostInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import networking.minervapi.MinPeerDescriptor;

import peer.config.Log4Us;

import search.queryprocessing.global.PeerListMergerInterface;

/**
 * Returns the Union of all PeerLists.
 * <p/>
 * The peer list merger 'adds', or better, summarizes all peer lists, with the objective
 * of keeping only one entry for each peer (delete duplicates).
 * <p/>
 * The peers are kept in their order of first appearance in the union of all lists.
 */
public class Union implements PeerListMergerInterface
{
	/**
	 * Gets the name of this peer list merging algorithm.
	 *
	 * @return The name of this peer list merging algorithm.
	 */
	public String getPeerListMergingAlgorithmName()
	{
		return "Union of all Lists, removing duplicates";
	}

	/**
	 * Merges the peer lists.
	 *
	 * @param peerMap A map containing <terms, peerList>-tuples.
	 * @return A list of {score, peer descriptor} arrays.
	 */
	public List mergePeerLists(Map peerMap)
	{
		// Entries are {score, descriptor} arrays in order of first appearance, matching the array
		// layout the other peer list mergers return.
		List finalList = new LinkedList();
		HashMap peerHash = new HashMap();

		Iterator PeerListIt = peerMap.values().iterator();
		while (PeerListIt.hasNext())
		{
			List list = (List) PeerListIt.next();

			// Enumerate over all entries of the peer list
			for (int i = 0; i < list.size(); i++)
			{
				PastPostInterface post = (PastPostInterface) list.get(i);
				MinPeerDescriptor pd = post.getPeerDescriptorInterface();



				// Add peer to final list, if it is not still in the list
				if (!peerHash.containsKey(pd.getUniqueIdentifier()))
				{
					// Only the key matters here; the stored value is never read, so the map acts
					// as a set of seen peers.
					peerHash.put(pd.getUniqueIdentifier(), new Integer(1));

					// This is only a placeholder, the score is zero
					finalList.add(new Object[]{new Double(0), pd});
				}
			}
		}


		// The German log text reads roughly "size of the final list"; it is logged after all lists
		// were visited.
		Log4Us.debug("[UnionMerger.merge()] Groesse der endgueltigen Liste: " + finalList.size());

		for (int i = 0; i < finalList.size(); i++)
		{
			Log4Us.debug("[UnionMerger.merge()] Eintrag" + (i + 1) + ": " + finalList.get(i));
		}
		return finalList;
	}

}
