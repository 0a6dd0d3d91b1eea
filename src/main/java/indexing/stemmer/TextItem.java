/*
 * A word with its stem and position, ordered by stem alone.
 */
package indexing.stemmer;

import java.io.Serializable;

/**
 * Represents a preprocessed Word, containing different useful information for indexing. 
 */
public class TextItem implements Serializable, Comparable {

	private static final long serialVersionUID = 874170604463290429L;

	public String term = null;
	
	public String stem = null;
	
	public int position = 0;	
	
	public boolean isStopword = false;

	public TextItem (String t,int p) {
		term = t;
		position = p;
	}
	
	public TextItem(String t) {
		term = t;
		position = 0;
	}
	
	/**
	 * Null stems sort first: two null stems give 0. This with stem "a" against other with null
	 * gives 1, and the reverse gives -1. A null argument gives 1. A non-TextItem argument fails
	 * with ClassCastException.
	 */
	public int compareTo(Object who){

		if(who != null && this.stem == null && ((TextItem)who).stem == null)
			return 0;
		if(who == null || ((TextItem)who).stem==null)
			return 1;
		
		if(this.stem==null)
			return -1;
		
		return this.stem.compareTo(((TextItem)who).stem);
	}
	
}
