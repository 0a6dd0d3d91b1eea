/*
 * Post of type 3 recording that a poster holds an attribute with a value, plus an email.
 * MinervaPastContent.checkInsert keeps one such post per attribute and poster. Methods of the
 * other post kinds throw UnsupportedOperationException.
 */
package indexing.pastryindex;

import networking.minervapi.MinPeerDescriptor;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;

public class PastDocIdPost implements PastPostInterface{


	private static final long serialVersionUID = 338690626586446543L;

	private String attribute;
	private String attValue;
	private String posterId;
	private String email;
	public final int type = 3;

	@Override
	 public boolean equals(Object o){
		if ( o instanceof PastDocIdPost){
			PastDocIdPost p = (PastDocIdPost)o;
			if(p.attribute.equalsIgnoreCase(attribute) && p.posterId.equalsIgnoreCase(posterId))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Leaves every field null; passed as the argument of equals, such a post throws
	 * NullPointerException.
	 */
	public PastDocIdPost(){}

	public PastDocIdPost(String att, String val, String pid, String mail){
		attribute = att;
		attValue = val;
		posterId = pid;
		email = mail;
	}

	public void setAVPair(String att, String val){
		attribute = att;
		attValue = val;
	}

	public void setEmail(String mail){
		email = mail;
	}
	public void setposterId(String pid){
		posterId = pid;
	}

	public int getPostType(){
		return type;
	}
	public String getAttribute(){
		return attribute;
	}

	public String getAttributeValue(){
		return attValue;
	}
	public String getPosterId(){
		return posterId;
	}

	public String getEmail(){
		return email;
	}

	public MinPeerDescriptor getPeerDescriptorInterface() {
		throw new UnsupportedOperationException();
	}

	public CollectionStatistics getCollectionStatistics() {
		throw new UnsupportedOperationException();
	}

	public CollectionTermStatistics getCollectionTermStatistics() {
		throw new UnsupportedOperationException();
	}

	public double getScore() {
		throw new UnsupportedOperationException();
	}

	public long getTTL() {
		throw new UnsupportedOperationException();
	}

	public void setScore(double score) {
		throw new UnsupportedOperationException();
	}

	public void setTTL(long ttl) {
		throw new UnsupportedOperationException();
	}

	public String getPeerId() {
		throw new UnsupportedOperationException();
	}

	public long getDocId() {
		throw new UnsupportedOperationException();

	}

	public String getUrl() {
		throw new UnsupportedOperationException();
	}
}
