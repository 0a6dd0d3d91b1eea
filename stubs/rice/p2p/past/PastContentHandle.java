/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past;

import java.io.Serializable;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;

public interface PastContentHandle extends Serializable {
    Id getId();

    NodeHandle getNodeHandle();
}
