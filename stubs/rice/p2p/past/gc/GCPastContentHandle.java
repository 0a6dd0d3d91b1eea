/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past.gc;

import rice.p2p.past.PastContentHandle;

public interface GCPastContentHandle extends PastContentHandle {
    long getVersion();

    long getExpiration();
}
