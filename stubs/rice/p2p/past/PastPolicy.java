/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.persistence.Cache;

public interface PastPolicy {
    void fetch(Id id, NodeHandle hint, Cache backup, Past past, Continuation command);

    boolean allowInsert(PastContent content);
}
