package search.peerlistprocessing;

import indexing.pastryindex.PastPost;

import peer.config.Log4Us;

/**
 * This class implements the CORI score calculation.
 */
public class ScoringFunctionCORI extends Function {
	
	@Override
	public Object invoke(Object o) {
		// Fixed CORI default belief; every score lies at or above this value whenever DF is at
		// most maxDF.
		double d_t = 0.4;
		
		PastPost post = (PastPost)o;
		// Adds 0.5 to DF before the log and 1.0 to maxDF, so DF of 0 still gives a finite value.
		// With maxDF 0 the divisor would be log(1) = 0, so such a post keeps the default belief.
		// Example: DF 9, maxDF 99 gives 0.4 + 0.6 * log(9.5)/log(100), about 0.69.
		double score = post.getCollectionStatistics().getMaxDF() == 0 ? d_t
				: d_t + (1 - d_t) * ((Math.log(post.getCollectionTermStatistics().getDF() + 0.5)) / (Math.log(post.getCollectionStatistics().getMaxDF() + 1.0)));
		Log4Us.debug("Score of Peer " + post.getPeerDescriptorInterface().getUniqueIdentifier()
		        + "/Term: " + score + "/"
                + post.getCollectionTermStatistics().getTerm()
		        );
		post.setScore(score);
		return new Double(score);
	}
}
