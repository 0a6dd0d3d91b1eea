package indexing.utils;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;
import search.queryprocessing.results.KeywordStatistics;

/**
 * Provides the traditional tf*idf ranking formula.
 */
public class TFIDF {
	
	/**
	 * Natural log. Example: tf 20, rtf 2, df 5 gives log(2) ≈ 0.69. With maxTF 40, ntf is 0.5, so
	 * the result is ≈ 0.35.
	 */
	public static double computeTFIDF(KeywordStatistics ks, CollectionStatistics collstat, CollectionTermStatistics colltermstats){
		//normalized inverse document frequency collection frequency
		double nidf = Math.log(ks.getTf() / (ks.getRtf() * colltermstats.getDF()));
		
		//normalized term frequency
		double ntf = ((double)(ks.getTf())) / colltermstats.getMaxTF();
		
		//tf*idf
		return nidf * ntf;
	}
	
}
