/*
 * Ranks peers with a CORI variant whose term part uses df and collection size instead of maxDF,
 * then rescales scores against the best score a post could reach. A first pass over peerMap, which
 * maps each keyword to its post list, sums distinct-term counts over distinct peers to get the
 * average collection size, and builds max_score. A second pass scores each post and accumulates
 * the scores per peer. A final pass normalizes, applies the AND filter, sorts in descending order
 * and keeps at most k Object arrays of score, descriptor and count.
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

/**
 * peerMap -> <keyword, list of the peers>
 */
public class CORI2 implements PeerListMergerInterface {

    /**
     * The maximum number of peers to be consider
     */
    int k;

    /**
     * The size of the Ring
     */
    long ringSize;

    /**
     * Base weight in the score; it also serves as min_score, the lower end of the normalization
     * range.
     */
    double d_b = 0.4;

    double d_t = 0.4;

    boolean AND;

    public CORI2(int topk, long ringSize, boolean AND) {
        k = topk;
        this.ringSize = ringSize;
        this.AND = AND;

    }

    public String getPeerListMergingAlgorithmName() {
        return "CORI 2";
    }

    public List mergePeerLists(Map peerMap) {

        List finalList = new LinkedList();
        List tempList = new LinkedList();
        HashMap peerHash = new HashMap();

        double numberOfTermsInKnownCollections = 0;
        HashSet peers = new HashSet();

        // iterating to get the numberOfTermsInKnownCollections
        // and the max_score

        Iterator iter = peerMap.values().iterator();
        double max_score = 0.0;
        double min_score = this.d_b;
        while (iter.hasNext()) {
            List lst = (List) iter.next();
            for (int j = 0; j < lst.size(); j++) {
                PastPostInterface ppost = (PastPostInterface) lst.get(j);
                if (ppost == null) System.out.println("ppost is null");
                MinPeerDescriptor ppd = ppost.getPeerDescriptorInterface(); 

                // Each peer's collection is counted once, even when the peer appears under several
                // keywords, so avg_cw is an average over distinct peers.
                if (!peers.contains(ppd.toString())) {
                    
                    if (ppost == null) System.out.println("mergePeerList -> ppost is null");
                    else if (ppost.getCollectionStatistics() == null) System.out.println(" mergePeerList -> ppost.getCollectionStatistics is null");
                    numberOfTermsInKnownCollections += (double) ppost
                            .getCollectionStatistics()
                            .getNumberOfDistinctTerms();
                   peers.add(ppd.toString());
                } 
            }
                // Adds, once per keyword, the score a post would reach with t = 1, that is d_b +
                // (1 - d_b) * i; the fixed 0.4 and 0.6 equal the default d_b and 1 - d_b.
                max_score += 0.4
                + 0.6
                * Math.log((ringSize + 0.5) / lst.size())
                / Math.log(ringSize + 1.0);            
        }
        double i;
        
        // Averaging over keywords mirrors the per-keyword division of p below, so a peer with t =
        // 1 in every list normalizes to about 1.
        max_score = ((double) max_score / (double) peerMap.size());
        
        double avg_cw = numberOfTermsInKnownCollections / peers.size();
        
        Iterator PeerListIt = peerMap.values().iterator();
        while (PeerListIt.hasNext()) {
            List list = (List) PeerListIt.next();
            for (int j = 0; j < list.size(); j++) {
                PastPostInterface post = (PastPostInterface) list.get(j);
                    MinPeerDescriptor pd = post
                            .getPeerDescriptorInterface();
                double df = (double) post.getCollectionTermStatistics()
                        .getDF();

                        
                // Collections larger than average raise the denominator and lower t; with df 50
                // and a collection of exactly average size, t = 50 / (50 + 50 + 150) = 0.2.
                double t = df / (df
                                + 50.0 + (150L 
                                * post.getCollectionStatistics().getNumberOfDistinctTerms() 
                                / avg_cw));

                i = Math.log((ringSize + 0.5) / list.size())
                        / Math.log(ringSize + 1);
                // With ringSize 100, a 10-post list gives i ≈ 0.5, so for a single keyword p = 0.4
                // + 0.6 * 0.2 * 0.5 = 0.46.
                double p = (d_b + (1 - d_b) * t * i) / peerMap.keySet().size();
                double p_norm = p;
                Double score = new Double(p_norm);

                if (!peerHash.containsKey(pd.getUniqueIdentifier())) {
                    peerHash.put(pd.toString(),
                            new Object[] { score, pd, new Double(1) });
                } else {
                    double oldvalue = ((Double) ((Object[]) peerHash.get(pd
                            .getUniqueIdentifier()))[0]).doubleValue();
                    Double newvalue = new Double(oldvalue + score.doubleValue());
                    double termquant = ((Double) ((Object[]) peerHash.get(pd
                            .getUniqueIdentifier()))[2]).doubleValue();
                    termquant += 1;
                    peerHash.put(pd.toString(), new Object[] { newvalue, pd,
                            new Double(termquant) });
                }

            }
        }
        Iterator ita = peerHash.values().iterator();
        int counter = 1;
        while (ita.hasNext()) {
             Object[] tempArray = (Object[])ita.next();
             //normalize the score
             double score = ((Double)tempArray[0]).doubleValue();
             // Continuing the example, max_score = 0.4 + 0.6 * 0.5 = 0.7, so 0.46 maps to (0.46 -
             // 0.4) / 0.3 = 0.2. A peer found under only some keywords can sum below d_b and then
             // gets a negative value.
             double p_norm = (score-min_score)/(max_score-min_score);
             tempArray[0] = new Double(p_norm);
             if (AND){     
                 // Normalization runs before this filter, so it changes scores but not which peers
                 // pass. The count equals the keyword count only when a peer has one post in each
                 // list.
                 if (((Double)tempArray[2]).doubleValue()==peerMap.size())
                     tempList.add(tempArray); 
                 counter++;
                 }
             else tempList.add(tempArray);
           
        }
            // Sorting the Results according to scores
            Collections.sort(tempList, new Comparator() {
                
                    // Larger slot-0 scores sort first; ties keep iteration order because
                    // Collections.sort is stable.
                    public int compare(Object o1, Object o2) {
                         Object[] oa1 = (Object[]) o1;
                         Object[] oa2 = (Object[]) o2;
                         double f1 = ((Double) oa1[0]).doubleValue();
                         double f2 = ((Double) oa2[0]).doubleValue();
                         if (f1 < f2) {
                                 return 1;
                         }
                         else if (f1 > f2) {
                                 return -1;
                         }
                         else {
                                 return 0;
                         }
                     }
            });    
                    
            for(int i1=0; (i1<k&&i1<tempList.size()); i1++) {
                    finalList.add((Object[])tempList.get(i1));
                    Log4Us.debug( "[PeerListMergerCORI2] " + ((Object[])tempList.get(i1)) [1]+" Score " +((Object[])tempList.get(i1)) [0] );
            }
            return finalList;        
            
    }

}
