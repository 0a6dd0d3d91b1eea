/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.persistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import rice.environment.Environment;
import rice.pastry.Id;

/** Keeps objects in its storage up to maximumSize serialized bytes, dropping the least recently used. */
public class LRUCache implements Cache {
    private final Storage storage;
    private final int maximumSize;
    private final LinkedHashMap<Id, Integer> sizes = new LinkedHashMap<Id, Integer>(16, 0.75f, true);
    private int totalSize;

    public LRUCache(Storage storage, int maximumSize, Environment env) {
        this.storage = storage;
        this.maximumSize = maximumSize;
    }

    /**
     * Reads, stores and unstores in this stub return at once, whereas FreePastry's persistence
     * classes report their results through a continuation.
     */
    public synchronized Serializable getObject(Id id) {
        sizes.get(id);
        return storage.getObject(id);
    }

    public synchronized void store(Id id, Serializable object) {
        unstore(id);
        int size;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            size = bytes.size();
        } catch (IOException e) {
            return;
        }
        if (size > maximumSize)
            return;
        for (Iterator<Map.Entry<Id, Integer>> it = sizes.entrySet().iterator(); totalSize + size > maximumSize;) {
            Map.Entry<Id, Integer> eldest = it.next();
            storage.unstore(eldest.getKey());
            totalSize -= eldest.getValue();
            it.remove();
        }
        storage.store(id, object);
        sizes.put(id, size);
        totalSize += size;
    }

    public synchronized void unstore(Id id) {
        Integer size = sizes.remove(id);
        if (size != null) {
            totalSize -= size;
            storage.unstore(id);
        }
    }

    public synchronized Set<Id> scan() {
        return storage.scan();
    }
}
