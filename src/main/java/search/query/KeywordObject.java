package search.query;

import java.io.Serializable;

/**
 * This class is a container for keywords and their weights.
 * 
 */
public class KeywordObject implements Serializable{

	/**
	 * A serialUID to make the currently loaded classes and the deserialized objects compatible.
	 */
	private static final long serialVersionUID = -4430535461590021785L;

	private String keyword;
	
	private double weight;

	/**
	 * Upper bound on peers for this keyword. The shorter constructors set it to Integer.MAX_VALUE.
	 */
	private int maxNumberOfPeers;
	
	/**
	 * 
	 * @param keyword the keyword
	 */
	public KeywordObject(String keyword) {
		// Weight 1.0 and no peer limit, using Integer.MAX_VALUE as the maximum.
		this(keyword, 1.0, Integer.MAX_VALUE);
	}
	
	/**
	 * 
	 * @param keyword the keyword
	 * @param weight the weight of the keyword
	 */
	public KeywordObject(String keyword, double weight) {
		this(keyword, weight, Integer.MAX_VALUE);
	}
	
	public KeywordObject(String keyword, double weight, int maxNumberOfPeers) {
		this.keyword = keyword;
		this.weight = weight;
		this.maxNumberOfPeers = maxNumberOfPeers;
	}
	
	/**
	 * 
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * 
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}
	
	@Override
	public String toString() {
		// Shows keyword and weight only; maxNumberOfPeers is left out.
		return "KeywordObject: (" + keyword + "," + weight +")";
	}

	public int getMaxNumberOfPeers() {
		return maxNumberOfPeers;
	}

}
