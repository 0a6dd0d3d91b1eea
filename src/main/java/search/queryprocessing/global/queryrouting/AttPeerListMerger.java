/*
 * Collapses per-keyword lists of PastPost entries into one list of distinct peers, without scoring
 * or ranking. Peers are keyed by their unique identifier. Each result element is a one-element
 * Object array holding only the descriptor, unlike the CORI mergers, whose arrays start with a
 * score.
 */
package search.queryprocessing.global.queryrouting;

import indexing.pastryindex.PastPost;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import networking.minervapi.MinPeerDescriptor;

import search.queryprocessing.global.PeerListMergerInterface;

public class AttPeerListMerger implements PeerListMergerInterface {

    public AttPeerListMerger() {
        super();

    }

    public String getPeerListMergingAlgorithmName() {
        return "Attribute";
    }

    public List mergePeerLists(Map peerMap) {
       
        List finalList = new LinkedList();
        List tempList = new LinkedList();
        HashMap peerHash = new HashMap();
        
        HashSet peers = new HashSet();
        
       
        Iterator it = peerMap.values().iterator();
        while (it.hasNext()) {
            List lst = (List) it.next();
            for(int j=0; j<lst.size(); j++) {                
                PastPost ppost= (PastPost)lst.get(j);
                if (ppost == null) System.out.println("ppost is null");

                MinPeerDescriptor pd = ppost.getPeerDescriptorInterface(); 
                 if (!peers.contains(pd.getUniqueIdentifier())) {
                     peers.add(pd.getUniqueIdentifier());
                 }
               
                 // The first post seen for an identifier wins; later posts from the same peer are
                 // ignored.
                 if (!peerHash.containsKey(pd.getUniqueIdentifier())) {
                     peerHash.put(pd.getUniqueIdentifier(), new Object[]{pd});
                 }            
            }
        }
        
        // Output order follows HashMap iteration and so carries no ranking; tempList is then
        // copied element by element into finalList.
        it = peerHash.values().iterator();
        while (it.hasNext()) {
            tempList.add(it.next());
        }
        
        for(int i=0; i<tempList.size(); i++) {
            finalList.add((Object[])tempList.get(i));
        }
        return finalList;
    }

}
