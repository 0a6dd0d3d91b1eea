/*
 * Holds a caller-supplied list of GCPastContent items under a single Id and serves them by size,
 * index or the whole list. Version is fixed at 0, handles and metadata come back null, and
 * checkInsert always throws.
 */
package rice.p2p.past.gc;

import java.util.List;

import rice.p2p.commonapi.Id;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastContentHandle;
import rice.p2p.past.PastException;

public class BatchedGCPastContentImpl implements BatchedGCPastContent {
    private static final long serialVersionUID = 1L;
    private List contents;
    private Id id;
    
    public BatchedGCPastContentImpl (Id id, List contents) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getSize, get and getContent.
        this.contents = contents;
        this.id = id; 
    }
    
    public int getSize() {
        return contents.size();
    }
    
    public GCPastContent get(int i) {
        // Throws ClassCastException if the element is not a GCPastContent; an index outside 0 to
        // size-1 fails in the list's get.
        return (GCPastContent) contents.get(i);
    }
    
    public List getContent() {
        return contents;
    }
    
    public long getVersion() {
        return 0;
    }

    public GCPastContentHandle getHandle(GCPast local, long version) {
        return null;
    }

    public GCPastMetadata getMetadata(long version) {
        return null;
    }

    public PastContent checkInsert(Id id, PastContent existingContent) throws PastException {
        // Throws unchecked, so callers get no PastException for this object.
        throw new UnsupportedOperationException("checkInsert on this object should never be called!!");
    }

    public PastContentHandle getHandle(Past local) {
        return null;
    }

    public Id getId() {
        return id;
    }
    
    public boolean isMutable() {
        return true;
    }
}
