/*
 * Stored PAST content holding an array of posts for one Id plus a set of known attribute names.
 * When PAST inserts over existing content, checkInsert merges the first incoming post into the
 * existing array by post type and returns a new content object; neither existing array is
 * modified.
 */
package indexing.pastryindex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastContentHandle;
import rice.p2p.past.PastException;
import rice.p2p.past.gc.GCPast;
import rice.p2p.past.gc.GCPastContent;
import rice.p2p.past.gc.GCPastContentHandle;
import rice.p2p.past.gc.GCPastMetadata;

public class MinervaPastContent implements  GCPastContent {

	private static final long serialVersionUID = -2833583795533837383L;
	PastPostInterface[] content;

	Set<String> attributeNames;

	Id id;

	public MinervaPastContent(Id id, PastPostInterface[] content, Set<String> knowAttributes) {
		this.content = content;
		this.id = id;
		this.attributeNames = knowAttributes;
	}

	@Override
	public String toString(){
		return "MinervaPastContent "+java.util.Arrays.toString(content);
	}

	public PastPostInterface[] getContent() {
		return content;
	}

	/**
	 * Returns the fixed serialVersionUID, so every instance reports the same version.
	 */
	@Override
	public long getVersion() {
		return serialVersionUID;
	}

	@Override
	public GCPastContentHandle getHandle(GCPast local, final long expiration) {
		// The handle captures the local node, this content's id and the given expiration; its
		// version is always 0.
		final NodeHandle node_handle = local.getLocalNodeHandle();
		final Id id_final = id;
		return new GCPastContentHandle(){

			private static final long serialVersionUID = 1L;

			@Override
			public long getVersion() {
				return 0;
			}

			@Override
			public long getExpiration() {
				return expiration;
			}

			@Override
			public Id getId() {
				return id_final;
			}

			@Override
			public NodeHandle getNodeHandle() {
				return node_handle;				
			}
			
		};


	}

	@Override
	public GCPastMetadata getMetadata(long expiration) {
		return null;
	}
	
	@Override
	public PastContent checkInsert(Id id, PastContent existingContent) throws PastException {

		// A null existing content means nothing is stored yet, so the incoming content is stored
		// as is; below, only content[0] of the incoming content is merged.
		MinervaPastContent  exist = ((MinervaPastContent)existingContent);
		if (exist == null) {//for post, post modification and remove
			return this;
		}

		List list = new ArrayList();

		boolean replaced = false;
		// Type 1: lower-cased names from the existing content are added into this content's own
		// set, which the result reuses. An existing post equal to the new one is replaced in
		// place; otherwise the new post is appended.
		if(content[0].getPostType() == 1){  //post
			Iterator iter = exist.attributeNames.iterator(); 
			while (iter.hasNext())
				attributeNames.add(((String)iter.next()).toLowerCase());

			for (int i = 0; i < exist.content.length; i++) {
				if (!exist.content[i].equals(content[0])) {
					list.add(exist.content[i]);
				}
				else { //just replace...
					replaced = true;
					list.add(content[0]);
				}
			}
			if(!replaced)
				list.add(content[0]);
		}
		else if(content[0].getPostType() == 2){  //post modification

			// Type 2 with the delete flag drops every existing post whose doc id and poster id
			// both match; e.g. existing (5, A) and (7, A) with a delete of (5, A) leaves only (7,
			// A), and nothing is appended. Without the flag, an equal post is replaced or the new
			// one appended.
			boolean delete = ((PastAVPost)content[0]).checkUpdate(); //is it an update or a delete 
			String docid1 = Long.toString(content[0].getDocId()); //doc id for update or delete
			String poster1 = content[0].getPosterId(); //the sender id
			for (int i = 0; i < exist.content.length; i++) {
				if(delete){
					replaced = true;
					String docid2 = Long.toString(exist.content[i].getDocId());  //doc id to delete
					String poster2 = exist.content[i].getPosterId(); //the recipient id
					if(!docid1.equals(docid2) || !poster1.equals(poster2))
						list.add(exist.content[i]);

				}
				else if (!exist.content[i].equals(content[0])) {
					list.add(exist.content[i]);
				}
				else { //just replace...
					replaced = true;
					list.add(content[0]);
				}
			}
			if(!replaced && !delete)
				list.add(content[0]);
		}

		else if(content[0].getPostType() == 3){  //AttributeInPN message
			System.out.println("Insert mode 3");
			String attribute = content[0].getAttribute();
			String posterId = content[0].getPosterId();
			boolean isAdded = false;
			for (int i = 0; i < exist.content.length; i++) {
				String att = exist.content[i].getAttribute();
				String poster = exist.content[i].getPosterId();
								
				// Type 3 compares attribute and poster with case-sensitive equals here.
				if(att.equals(attribute) && poster.equals(posterId) ){    //iff same peer sent the same att again, we overwrite it!
					list.add(content[0]);
					isAdded = true;
				}
				else{
					list.add(exist.content[i]);	
				}
			} //end for loop
			if(!isAdded)
				list.add(content[0]);
		}
		// Any other post type leaves the list empty, so the result holds no posts.
		PastPostInterface[] new_c = new PastPostInterface[list.size()];
		for (int i = 0; i < new_c.length; i++)
			new_c[i] = (PastPostInterface) list.get(i);

		return new MinervaPastContent(this.id, new_c, attributeNames);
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

	public Set<String>  getKnownAttributes(){
		return attributeNames;
	}
	


	
}
