/*
 * Holds the descriptor passed in; each of its three getters returns null rather than a post.
 */
package indexing.pastryindex;

import networking.minervapi.MinPeerDescriptor;

public class PastPostGenerator{

	private MinPeerDescriptor  peerDescriptor;

	public PastPostGenerator(MinPeerDescriptor p){
		peerDescriptor = p;
	}

	public PastPost getAttributePost(){
		return null;
	}

	public PastPost getDocIdPost(){
		return null;
	}

	public PastPost getPastPost() {
		return null;
	}
}
