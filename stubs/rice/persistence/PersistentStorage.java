/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import rice.environment.Environment;
import rice.pastry.Id;
import rice.pastry.commonapi.PastryIdFactory;

/** Keeps each object in a file named by its id, in the folder name under root. */
public class PersistentStorage implements Storage {
    private final File folder;

    /**
     * The size argument is ignored, so this stub's storage has no byte limit, unlike FreePastry's
     * PersistentStorage, which refuses stores beyond that many bytes.
     */
    public PersistentStorage(PastryIdFactory factory, String name, String root, long size, Environment env) throws IOException {
        folder = new File(root, name);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("cannot create " + folder);
    }

    public synchronized Serializable getObject(Id id) {
        File file = new File(folder, id.toStringFull());
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public synchronized void store(Id id, Serializable object) {
        File file = new File(folder, id.toStringFull());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    public synchronized void unstore(Id id) {
        new File(folder, id.toStringFull()).delete();
    }

    public synchronized Set<Id> scan() {
        Set<Id> ids = new HashSet<Id>();
        for (String name : folder.list())
            ids.add(Id.build(name));
        return ids;
    }
}
