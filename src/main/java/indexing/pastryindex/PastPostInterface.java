/*
 * Common type for the three serializable post kinds, told apart by getPostType: 1 for PastPost, 2
 * for PastAVPost, 3 for PastDocIdPost. Methods outside a kind either throw
 * UnsupportedOperationException or return null or 0.
 */
package indexing.pastryindex;

import java.io.Serializable;

import networking.minervapi.MinPeerDescriptor;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;

public interface PastPostInterface extends Serializable{
	int getPostType();
	MinPeerDescriptor getPeerDescriptorInterface();
	CollectionStatistics getCollectionStatistics();
	CollectionTermStatistics getCollectionTermStatistics();
	double getScore();
	void setScore(double score);
	long getDocId();
	String getPeerId();
	String getPosterId();
	String getEmail();
	String getUrl();
	String getAttribute();
	String getAttributeValue();
}
