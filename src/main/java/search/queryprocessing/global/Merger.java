/*
 * Combines several merging strategies behind the peer-list and result-list interfaces by
 * forwarding each call to a delegate. Peer lists go to peerListMerger or attPeerListMerger, result
 * lists go to resultListMerger, and URL merging always goes to a PlainMerger built in the
 * constructor. The peer-list and result-list delegates can be swapped at run time through the
 * setters, while the attribute merger is fixed at construction. Only mergeRandomAccessPeerList
 * does its own work: it collects distinct peer descriptors without scoring them.
 */
package search.queryprocessing.global;

import indexing.pastryindex.PastPostInterface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import networking.minervapi.MinPeerDescriptor;

import peer.config.Log4Us;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.queryprocessing.global.resultmerging.PlainMerger;

public class Merger implements PeerListMergerInterface,
                               ResultListMergerInterface {

    /**
     * Strategy used by mergePeerLists and for the reported algorithm name; setPeerListMerger can
     * replace it.
     */
    PeerListMergerInterface peerListMerger;
    
    ResultListMergerInterface resultListMerger;
    
    /**
     * Used only by mergeAttPeerList and has no setter.
     */
    PeerListMergerInterface attPeerListMerger; 
    
    /**
     * Created in the constructor and never replaced, so mergeUrl is unaffected by
     * setResultListMerger.
     */
    ResultListMergerInterface urlMerger;

    public Merger(PeerListMergerInterface peerListMerger, 
            ResultListMergerInterface resultListMerger,
            PeerListMergerInterface attPeerListMerger) 
            {
        super();
        this.peerListMerger = peerListMerger;
        this.resultListMerger = resultListMerger;
        this.attPeerListMerger = attPeerListMerger;
        urlMerger = new PlainMerger();
    }

    public List mergePeerLists(Map peerMap)
    {
        Log4Us.debug("Merger.mergePeerLists");
        // A null map is only reported on standard output; the call is still forwarded to the
        // delegate.
        if (peerMap == null) System.out.println("mergePeerLists -> peerMap is null");
        
        return peerListMerger.mergePeerLists(peerMap);
    }

   public List mergeAttPeerList(Map peerMap)
   {
       Log4Us.debug("Merger.mergeAttPeerLists");
       if (peerMap == null) System.out.println("mergePeerLists -> peerMap is null");
       return attPeerListMerger.mergePeerLists(peerMap);
   }
    
    /**
     * Expects peerMap values to be lists of PastPostInterface posts. Returns each peer descriptor
     * at most once, in first-seen order, or an empty list when peerMap is null. Unlike the scored
     * mergers, the elements are descriptors rather than Object arrays.
     */
    public List mergeRandomAccessPeerList(Map peerMap)
    {
        List finalPeerList = new LinkedList();
        if (peerMap != null){
            System.out.println("getting the peer list ids");

            Iterator PeerListIt = peerMap.values().iterator();
            while (PeerListIt.hasNext()) {
              List list = (List) PeerListIt.next();
                   for(int j=0; j < list.size(); j++) {
                       PastPostInterface post = (PastPostInterface)list.get(j);
                       MinPeerDescriptor pd = post.getPeerDescriptorInterface();
                       // Duplicates are detected by MinPeerDescriptor equality through
                       // List.contains, which scans the growing list, so cost grows quadratically
                       // with the number of posts.
                       if (!finalPeerList.contains(pd))
                           finalPeerList.add(pd);
                    }
                }
             
            return finalPeerList;  
        } else {
            System.out.println("mergePeerLists -> peerMap is null");
                    
            return finalPeerList;
        }
    }
    
    public String getPeerListMergingAlgorithmName()
    {
        return peerListMerger.getPeerListMergingAlgorithmName();
    }
    
    public PeerListMergerInterface getPeerListMerger()
    {
        return peerListMerger;
    }

    
    public void setPeerListMerger(PeerListMergerInterface peerListMerger)
    {
        this.peerListMerger = peerListMerger;
    }

    public MinResultList mergeQueryResultObjectLists(Vector resultList, MinQuery query) 
    {
        return resultListMerger.mergeQueryResultObjectLists(resultList, query);
    }

    public MinResultList batchedAccess(MinResultList queryResultObjectList, int from, int resultsNumber) 
    {
        return resultListMerger.batchedAccess(queryResultObjectList, from, resultsNumber);
    }

    public MinResultList mergeUrl(Vector resultList, MinQuery query)
   {
        return urlMerger.mergeQueryResultObjectLists(resultList, query);
    }
    
    /* (non-Javadoc)
     * @see search.queryprocessing.global.ResultListMergerInterface#getQueryResultListMergingAlgorithmName()
     */
    public String getQueryResultListMergingAlgorithmName() {
        return resultListMerger.getQueryResultListMergingAlgorithmName();
    }
    
    public ResultListMergerInterface getResultListMerger()
    {
        return resultListMerger;
    }

    
    public void setResultListMerger(ResultListMergerInterface resultListMerger)
    {
        this.resultListMerger = resultListMerger;
    }

    
}
