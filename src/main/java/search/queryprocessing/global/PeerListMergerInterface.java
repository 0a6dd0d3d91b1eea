/*
 * Contract for strategies that turn per-keyword peer lists into one list.
 */
package search.queryprocessing.global;

import java.util.List;
import java.util.Map;

public interface PeerListMergerInterface {

    String getPeerListMergingAlgorithmName();
    
    List mergePeerLists(Map peerMap);

}
