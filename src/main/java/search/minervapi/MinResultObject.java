/*
 * Wraps a target object with its per-feature score array and an aggregated score, and supplies a
 * comparator that orders results by the first score, highest first.
 */
package search.minervapi;

import eu.sapir.indexing.TargetObject;
import eu.sapir.search.ResultObject;

import indexing.minervapi.MinTargetObject;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class abstracts a result for Minerva
 * 
 * 
 */
public class MinResultObject implements ResultObject, Serializable, Cloneable {

	MinTargetObject minervaTargetObject;

	float[] scores;

	/**
	 * Defaults to zero until set, and is boxed to a Float by getAggregatedScore.
	 */
	float aggregatedScore;

	public MinResultObject(MinTargetObject minervaTargetObject, float[] scores) {
		this.minervaTargetObject = minervaTargetObject;
		this.scores = scores;
	}

	public MinResultObject() {
	}

	@Override
	public TargetObject getTargetObject() {
		return minervaTargetObject;
	}

	@Override
	public Float getAggregatedScore() {
		return aggregatedScore;
	}

	public float[] getScores() {
		return scores;
	}

	public void setScores(float[] scores) {
		this.scores = scores;
	}

	public void setAggregatedScore(float score) {
		this.aggregatedScore = score;
	}

	public void setTargetObject(MinTargetObject mto) {
		this.minervaTargetObject = mto;
	}

	/**
	 * Return a comparator to sort the resultset by descending first score
	 * 
	 */
	public static Comparator getComparator() {
		// Only scores[0] is compared, so 0.9 sorts ahead of 0.4 and equal first scores compare as
		// 0. A null or empty scores array throws.
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				MinResultObject result1 = (MinResultObject) o1;
				MinResultObject result2 = (MinResultObject) o2;

				if (result1.getScores()[0] > result2.getScores()[0])
					return -1;

				if (result1.getScores()[0] < result2.getScores()[0])
					return 1;

				return 0;
			}
		};
	}

	/**
	 * The copy shares the target object and the same scores array, so changing an element of one
	 * array is visible through both objects.
	 */
	public Object clone() {
		MinResultObject resultObject = new MinResultObject();
		resultObject.aggregatedScore = this.aggregatedScore;
		resultObject.minervaTargetObject = this.minervaTargetObject;
		resultObject.scores = this.scores;

		return resultObject;

	}
}
