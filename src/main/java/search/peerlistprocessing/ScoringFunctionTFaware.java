/*
 * Scores a peer's post by the logarithm of its maximal term frequency and stores that score on the
 * post.
 */
package search.peerlistprocessing;

import indexing.pastryindex.PastPost;

import peer.config.Log4Us;

public class ScoringFunctionTFaware extends Function{


	@Override
	public Object invoke(Object o) {
		double alpha = 0;
		
		PastPost post = (PastPost)o;
		// With alpha at 0 the DF part drops out, so the score equals log(maxTF); for example,
		// maxTF 20 gives about 3.0.
		double score = alpha * Math.log(post.getCollectionTermStatistics().getDF())
				+ (1 - alpha) * (Math.log(post.getCollectionTermStatistics().getMaxTF()));
		Log4Us.debug("Score of Peer " + post.getPeerDescriptorInterface().getUniqueIdentifier()
		        + "/Term: " + score + "/"
                + post.getCollectionTermStatistics().getTerm()
                );
		post.setScore(score);
		return new Double(score);
	}

}
