package search.peerlistprocessing;

/**
 * The abstract class Function.
 */
public abstract class Function {

	/**
	 * This function must be overwritten by any class that extends <code>Function</code>.
	 * Scoring functions compute the score of a post here.
	 * @param o an instance of <code>Object</code>.
	 * @return an instance of <code>Object</code>.
	 */
	public abstract Object invoke(Object o);
	
}
