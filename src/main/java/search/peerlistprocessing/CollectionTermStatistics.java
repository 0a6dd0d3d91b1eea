package search.peerlistprocessing;

import java.io.Serializable;

/**
 * This class contains global statistics about documents for a term.
 */
public class CollectionTermStatistics implements Serializable {

    /**
     * Fixed version id; changing it breaks reading of instances already serialized.
     */
    private static final long serialVersionUID = 6536122152123183208L;

    private long maxTF;
    private String term;
    /**
     * Relative frequency is a ratio, so it is a double while the other counters are long.
     */
    private double maxRTF;
    private long DF;
    private long sumOfDocumentLengths;
    private long sumOfTF;

    /**
     * Constructs a new CollectionTermStatistics object. 
     */
    public CollectionTermStatistics() {}

    /**
     * Constructs a new CollectionTermStatistics object. 
     * @param term - the term
     * @param maxTF - maximal term frequency
     * @param maxRTF - maximal relative termfrequency
     * @param DF - the document frequency
     * @param sumOfDocumentLengths - the accumulated length of all documents in this collection
     * @param sumOfTF - the accumulated term frequency in this collection
     */
    public CollectionTermStatistics(String term, long maxTF, double maxRTF,
            long DF, long sumOfDocumentLengths,
            long sumOfTF) {

        this.maxTF = maxTF;
        this.maxRTF = maxRTF;
        this.DF = DF;
        this.term = term;
        this.sumOfDocumentLengths = sumOfDocumentLengths;
        this.sumOfTF = sumOfTF;
    }

    /**
	 * @return Returns the dF.
	 */
	public long getDF() {
		return DF;
	}

	/**
	 * @return Returns the maxRTF.
	 */
	public double getMaxRTF() {
		return maxRTF;
	}

	/**
	 * @return Returns the maxTF.
	 */
	public long getMaxTF() {
		return maxTF;
	}

	/**
	 * @return Returns the sumOfDocumentLengths.
	 */
	public long getSumOfDocumentLengths() {
		return sumOfDocumentLengths;
	}

	/**
	 * @return Returns the sumOfTF.
	 */
	public long getSumOfTF() {
		return sumOfTF;
	}

	/**
	 * @return Returns the term.
	 */
	public String getTerm() {
		return term;
	}

    /**
     * 
     * @param string the new term
     */
    public void setTerm(String string) {
        term = string;        
    }
}
