/*
 * Rescales each result's first score by the first result's score, in list order.
 */
package search.queryprocessing.results;

import java.util.Iterator;

import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;

public class ResultControl {

	/* all scores are normalized by the score of the first result */	
	public MinResultList normalizeScores(MinResultList minervaResultList) {
		
		int compte=-1;
		float maxScore=0;
		Iterator iter = minervaResultList.iterator();
		while (iter.hasNext()) {
			compte++;
			
	    	MinResultObject	minervaResultObject=(MinResultObject)iter.next();
    		if (compte==0) {
    			maxScore=minervaResultObject.getScores()[0];
    		}
    		// A first score of 0 leaves every score unchanged, avoiding division by zero.
    		if (maxScore!=0) {
	    		// Only the first score is used and replaced by a one-element array; e.g. first
	    		// scores 8, 4, 2 become 1, 0.5, 0.25.
	    		float thisScore=(minervaResultObject.getScores())[0];
	    		float[] scores=new float[] {thisScore/maxScore};
	    		minervaResultObject.setScores(scores);
    		}
		}

		return minervaResultList;
	}	

}
