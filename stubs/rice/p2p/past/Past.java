/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;

public interface Past {
    void insert(PastContent content, Continuation command);

    void lookup(Id id, Continuation command);

    NodeHandle getLocalNodeHandle();
}
