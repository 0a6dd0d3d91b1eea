/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.commonapi;

import rice.environment.Environment;

public interface Endpoint {
    void route(Id key, Message message, NodeHandle hint);

    IdRange range(NodeHandle handle, int rank, Id key);

    Id getId();

    Environment getEnvironment();
}
