package search.peerlistprocessing;

import java.io.Serializable;

/**
 * This class contains global statistics about documents, number of distinct terms and a maximal DF metric.
 */
public class CollectionStatistics implements Serializable{

	/**
	 * Fixed version id; changing it breaks deserialization of instances already sent between
	 * peers.
	 */
	private static final long serialVersionUID = -1795545556675587973L;

	/**
	 * Sum of all document lengths, not a document count.
	 */
	private long collectionSize;

	private long maxDF;
	
	private long numberOfDocuments;

	/**
	 * Sum of each term's DF. Divided by numberOfDistinctTerms it gives the mean DF, for example
	 * 500 / 100 = 5.
	 */
	private long sumOfDFForAllTerms;

	private long numberOfDistinctTerms;

	/**
	 * All counters stay 0 in this form, so a divisor taken from maxDF or numberOfDocuments must be
	 * guarded.
	 */
	public CollectionStatistics(){
		System.out.println("Create empty collection statistics");
	}

	/**
	 * Constructs a new CollectionStatistics object. 
	 * @param collectionSize - the accumulated length of all documents in this collection
	 * @param maxDF - maximal document frequency within this collection
	 * @param numberOfDocuments - the number of documents in this collection
	 * @param sumOfDFForAllTerms - the accumulated document frequency for all terms within this collection
	 * @param numberOfDistinctTerms - the number of distinct terms within this collection
	 */
	public CollectionStatistics(
	long collectionSize, 
	long maxDF,
	long numberOfDocuments, 
	long sumOfDFForAllTerms,
	long numberOfDistinctTerms) {
		this.collectionSize = collectionSize;
		this.maxDF = maxDF;
		this.numberOfDocuments = numberOfDocuments;
		this.sumOfDFForAllTerms = sumOfDFForAllTerms;
		this.numberOfDistinctTerms = numberOfDistinctTerms;
	}

	/**
	 * @return Returns the collectionSize.
	 */
	public long getCollectionSize() {
		return collectionSize;
	}

	/**
	 * @return Returns the maxDF.
	 */
	public long getMaxDF() {
		return maxDF;
	}

	/**
	 * @return Returns the distinctTerms.
	 */
	public long getNumberOfDistinctTerms() {
		return numberOfDistinctTerms;
	}

	/**
	 * @return Returns the numberOfDocuments.
	 */
	public long getNumberOfDocuments() {
		return numberOfDocuments;
	}

	/**
	 * @return Returns the sumOfDFForAllTerms.
	 */
	public long getSumOfDFForAllTerms() {
		return sumOfDFForAllTerms;
	}

}
