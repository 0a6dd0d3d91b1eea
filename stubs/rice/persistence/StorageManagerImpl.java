/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.persistence;

import java.io.Serializable;
import java.util.Set;

import rice.pastry.Id;
import rice.pastry.commonapi.PastryIdFactory;

/** The storage of record, with a cache in front of it for reads. */
public class StorageManagerImpl implements Storage {
    private final Storage storage;
    private final Cache cache;

    public StorageManagerImpl(PastryIdFactory factory, Storage storage, Cache cache) {
        this.storage = storage;
        this.cache = cache;
    }

    public synchronized Serializable getObject(Id id) {
        Serializable object = cache.getObject(id);
        if (object == null) {
            object = storage.getObject(id);
            if (object != null)
                cache.store(id, object);
        }
        return object;
    }

    public synchronized void store(Id id, Serializable object) {
        storage.store(id, object);
        cache.store(id, object);
    }

    public synchronized void unstore(Id id) {
        storage.unstore(id);
        cache.unstore(id);
    }

    public synchronized Set<Id> scan() {
        return storage.scan();
    }
}
