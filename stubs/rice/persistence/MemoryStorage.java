/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rice.pastry.Id;
import rice.pastry.commonapi.PastryIdFactory;

public class MemoryStorage implements Storage {
    private final Map<Id, Serializable> objects = new HashMap<Id, Serializable>();

    public MemoryStorage(PastryIdFactory factory) {
    }

    /**
     * This stub answers at once, whereas FreePastry's MemoryStorage answers through a
     * continuation.
     */
    public synchronized Serializable getObject(Id id) {
        return objects.get(id);
    }

    public synchronized void store(Id id, Serializable object) {
        objects.put(id, object);
    }

    public synchronized void unstore(Id id) {
        objects.remove(id);
    }

    public synchronized Set<Id> scan() {
        return new HashSet<Id>(objects.keySet());
    }
}
