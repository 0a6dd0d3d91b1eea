/*
 * Wraps a list of GCPastContent items under one Id as a single batched, mutable content. Items are
 * read by position from the list passed in, which is kept by reference. The version is 0, handles
 * and metadata are null, and checkInsert always throws, so this object must not go through a
 * normal insert.
 */
package indexing.pastryindex;

import java.util.List;

import rice.p2p.commonapi.Id;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastContentHandle;
import rice.p2p.past.PastException;
import rice.p2p.past.gc.BatchedGCPastContent;
import rice.p2p.past.gc.GCPast;
import rice.p2p.past.gc.GCPastContent;
import rice.p2p.past.gc.GCPastContentHandle;
import rice.p2p.past.gc.GCPastMetadata;

public class BatchedGCPastContentPeerlist implements BatchedGCPastContent{
	private static final long serialVersionUID = -3626460662241058324L;

	private List contents;
	private Id id;

	public BatchedGCPastContentPeerlist(Id id, List contents){
		this.contents = contents;
		this.id = id;
	}

	@Override
	public int getSize() {
		return contents.size();
	}

	@Override
	public GCPastContent get(int i) {
		return (GCPastContent) contents.get(i);
	}

	@Override
	public long getVersion() {
		return 0;
	}

	@Override
	public GCPastContentHandle getHandle(GCPast local, long expiration) {
		return null;
	}

	@Override
	public GCPastMetadata getMetadata(long expiration) {
		return null;
	}

	@Override
	public PastContent checkInsert(Id id, PastContent existingContent)
	throws PastException {
		throw new UnsupportedOperationException("this should never be called on a batched content!!");
	}

	@Override
	public PastContentHandle getHandle(Past local) {
		return null;
	}

	@Override
	public Id getId() {
		return id;
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public List getContent() {
		return contents;
	}
}
