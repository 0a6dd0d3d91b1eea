package indexing.pastryindex;

import networking.minervapi.MinPeerDescriptor;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;

/**
 * Post of type 1 carrying collection and term statistics for one peer.
 */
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
			// The descriptor and term statistics must be non-null on both posts or this throws.
			if(p.peerDescriptor.getId().equals(peerDescriptor.getId()) 
					&& p.collectionTermStatistics.getTerm().equals(collectionTermStatistics.getTerm()))
				return true;
			else
				return false;
		}
		else
			return false;
	}


	double score; 

	protected PastPost(){}

	public PastPost(CollectionStatistics collectionStatistics, CollectionTermStatistics  collectionTermStatistics,MinPeerDescriptor peerDescriptor){
		this.collectionStatistics = collectionStatistics;
		this.collectionTermStatistics = collectionTermStatistics;
		this.peerDescriptor = peerDescriptor;
		score = 0.0;
	}

	/**
	 * Keeps only the descriptor; Attribute is unused, so statistics stay null and toString and
	 * equals throw.
	 */
	public PastPost( String Attribute, MinPeerDescriptor peerDescriptor){
		this.peerDescriptor = peerDescriptor;
	}

	public String getEmail(){
		return "";
	}

	@Override
	public String toString(){
		// Throws if any of the three parts is null.
		return "SimplePost:"+collectionStatistics.toString()+";"+collectionTermStatistics.toString()+"---"+peerDescriptor.toString();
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

	/**
	 * Fields from the other post types read as 0 or null here; getEmail reads as an empty string.
	 */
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
