/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past.gc;

import rice.p2p.past.PastContent;

public interface GCPastContent extends PastContent {
    long getVersion();

    GCPastContentHandle getHandle(GCPast local, long expiration);

    GCPastMetadata getMetadata(long expiration);
}
