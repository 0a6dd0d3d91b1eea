/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.persistence;

import java.io.Serializable;
import java.util.Set;

import rice.pastry.Id;

/**
 * Calls here return their result directly. FreePastry's Storage methods report their result
 * through a Continuation.
 */
public interface Storage {
    Serializable getObject(Id id);

    void store(Id id, Serializable object);

    void unstore(Id id);

    Set<Id> scan();
}
