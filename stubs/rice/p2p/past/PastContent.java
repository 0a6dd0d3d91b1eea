/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past;

import java.io.Serializable;

import rice.p2p.commonapi.Id;

public interface PastContent extends Serializable {
    PastContent checkInsert(Id id, PastContent existingContent) throws PastException;

    PastContentHandle getHandle(Past local);

    Id getId();

    boolean isMutable();
}
