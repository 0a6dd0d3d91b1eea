/*
 * Post of type 1 carrying collection statistics and per-term statistics for a peer identified by
 * its MinPeerDescriptor, plus a mutable score starting at 0. Equality and hash code both depend on
 * the descriptor id and the term, so in checkInsert a peer's post for a term replaces its earlier
 * one. Document and attribute getters return null or 0 instead of throwing.
 */
package indexing.pastryindex;

import java.util.Objects;

import networking.minervapi.MinPeerDescriptor;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;

public class PastPost implements PastPostInterface{

	private static final long serialVersionUID = 5928842832908497881L;

	private CollectionStatistics collectionStatistics;
	private CollectionTermStatistics collectionTermStatistics;
	private MinPeerDescriptor peerDescriptor;
	private final int type = 1;

	@Override
	 public boolean equals(Object o){
		if ( o instanceof PastPost){
			PastPost p = (PastPost)o;
			// The descriptor must be non-null on both posts; a post without term statistics has no term.
			if(Objects.equals(p.peerDescriptor.getId(), peerDescriptor.getId())
					&& Objects.equals(p.term(), term()))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	@Override
	public int hashCode(){
		// Matches equals; e.g. descriptor id X with no term statistics hashes as Objects.hash(X,
		// null).
		return Objects.hash(peerDescriptor.getId(), term());
	}

	/**
	 * Null when no term statistics are set, so two term-less posts of one peer are equal.
	 */
	private String term(){
		return collectionTermStatistics == null ? null : collectionTermStatistics.getTerm();
	}


	/**
	 * Package-visible and not final; it takes no part in equals or hashCode.
	 */
	double score; 

	/**
	 * Leaves the descriptor null, so equals and hashCode throw NullPointerException until it is
	 * set.
	 */
	protected PastPost(){}

	public PastPost(CollectionStatistics collectionStatistics, CollectionTermStatistics  collectionTermStatistics,MinPeerDescriptor peerDescriptor){
		this.collectionStatistics = collectionStatistics;
		this.collectionTermStatistics = collectionTermStatistics;
		this.peerDescriptor = peerDescriptor;
		score = 0.0;
	}

	/**
	 * Keeps only the descriptor; Attribute is unused, so statistics stay null.
	 */
	public PastPost( String Attribute, MinPeerDescriptor peerDescriptor){
		this.peerDescriptor = peerDescriptor;
	}

	/**
	 * Always the empty string, never null.
	 */
	public String getEmail(){
		return "";
	}

	@Override
	public String toString(){
		return "SimplePost:"+collectionStatistics+";"+collectionTermStatistics+"---"+peerDescriptor;
	}

	public void setScore(double score){
		this.score = score;
	}

	public double getScore(){
		return score;
	}

	public MinPeerDescriptor getPeerDescriptorInterface(){
		return peerDescriptor;
	}

	public void setPeerDescriptorInterface(MinPeerDescriptor descriptor){
		peerDescriptor = descriptor;
	}

	public CollectionStatistics getCollectionStatistics(){ 
		return collectionStatistics;
	}

	public CollectionTermStatistics getCollectionTermStatistics(){
		return collectionTermStatistics; 
	}

	public void setCollectionStatistics(CollectionStatistics statistics){
		collectionStatistics = statistics; 
	}

	public void setCollectionTermStatistics(CollectionTermStatistics  statistics){
		collectionTermStatistics = statistics;
	}

	public int getPostType(){
		return type;
	}

	public long getDocId() {
		return 0;
	}

	public String getPeerId() {
		return null;
	}

	public String getUrl() {
		return null;
	}

	public String getPosterId() {
		return null;
	}


	public String getAttribute() {
		return null;

	}

	public String getAttributeValue() {
		return null;
	}
}
