/*
 * Post of type 2 that names a document (doc id, url) on a peer, sent by a poster, with an email
 * and a delete flag. MinervaPastContent.checkInsert uses the flag to choose between removing
 * matching posts and replacing or appending. Methods that belong to the other post kinds throw
 * UnsupportedOperationException.
 */
package indexing.pastryindex;

import networking.minervapi.MinPeerDescriptor;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;

public class PastAVPost implements PastPostInterface {

	private static final long serialVersionUID = 6587936335981304211L;

	private String url;
	private long docId;
	private String peerId;
	private String posterId;
	private String email;
	public final int type = 2;

	private boolean delete = false;
	
	/**
	 * Leaves every field null or 0 and the delete flag false.
	 */
	public PastAVPost(){}
	
	@Override
	 public boolean equals(Object o){
		if ( o instanceof PastAVPost){
			PastAVPost p = (PastAVPost)o;
			if(p.docId == docId && peerId.equals(p.peerId))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	public PastAVPost(long id, String url, String peerid, String poster, String mail){
		docId = id;
		this.url = url;
		peerId = peerid;
		email = mail;
		posterId = poster;
	}
	
	public PastAVPost(long id, String url, String peerid, String poster, String mail, boolean delete){
		docId = id;
		this.url = url;
		peerId = peerid;
		email = mail;
		posterId = poster;
		this.delete = delete;
	}

	
	public int getPostType(){
		return type;
	}
	public void setDocId(long id){
		docId = id;
	}

	public void setEmail(String mail){
		email = mail;
	}

	public void setPosterId(String poster){
		posterId = poster;
	}

	public void setPeerId(String pid){
		peerId  = pid;
	}

	public void setUrl(String url){
		this.url = url;
	}

	/**
	 * Sets the delete flag that checkUpdate returns; true makes this post a removal in
	 * checkInsert.
	 */
	public void setUpdate(boolean flag){
		delete = flag;
	}

	public long getDocId(){
		return docId;
	}

	public String getEmail(){
		return email;
	}

	public boolean  checkUpdate(){
		return delete;
	}

	public String getPeerId(){
		return peerId;
	}
	
	public String getPosterId(){
		return posterId;
	}

	public String getUrl(){
		return url;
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

	public String getAttribute() {
		throw new UnsupportedOperationException();

	}

	public String getAttributeValue() {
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
}
