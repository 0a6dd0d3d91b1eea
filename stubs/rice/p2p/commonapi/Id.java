/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.commonapi;

import java.io.Serializable;

public interface Id extends Serializable {
    String toStringFull();
}
