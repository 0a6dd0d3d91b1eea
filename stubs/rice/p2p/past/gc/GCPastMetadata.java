/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past.gc;

import java.io.Serializable;

public interface GCPastMetadata extends Serializable {
}
