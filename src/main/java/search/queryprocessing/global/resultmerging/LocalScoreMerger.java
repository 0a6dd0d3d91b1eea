package search.queryprocessing.global.resultmerging;

import contentmanagement.minervapi.MinFeatureGroup;

import indexing.minervapi.MinTargetObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import peer.config.Log4Us;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.queryprocessing.global.ResultListMergerInterface;
import search.queryprocessing.results.ResultControl;

/**
 *
 * Description: LocalScoreMerger does the following:
 * The global score of a document is a weighted sum of the logarithm of its local
 * score and the logarithm of the score of the peer that returned it (weighted by alpha).
 * Documents with the same URL are kept only once.
 *
 */
public class LocalScoreMerger implements ResultListMergerInterface
{

	/**
	 * With alpha 1.0 only the local score counts and with 0 only the peer score; the setter takes
	 * an int, so only whole values can be set.
	 */
	double alpha = 1.0;

	/**
	 * Used to normalize the scores of the merged result list.
	 */
	private ResultControl resultControl = new ResultControl();

	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	/**
	 * Gets the name of this merging algorithm.
	 *
	 * @return The name of this merging algorithm
	 */
	public String getQueryResultListMergingAlgorithmName()
	{
		return "Union of all Lists, without removing duplicates";
	}

	/**
	 * Merges the result lists.
	 *
	 * @param queryResultObjectListVector The result list vector
	 * @param query                       The query
	 * @return The merged and normalized result list
	 */
	public MinResultList mergeQueryResultObjectLists(Vector queryResultObjectListVector, MinQuery query)
	{
		// A map to hold duplicate documents
		Map map = new HashMap();

		int size = queryResultObjectListVector.size();

		for (int i = 0; i < size; i++)
		{

			MinResultList temp = (MinResultList) queryResultObjectListVector.get(i);

			// Log whether the peer returned any results
			if (temp.getEstimatedNumResults() > 0)
			{
				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] Processing " + temp.getEstimatedNumResults() + " results from Peer " + temp.getPeerDescriptor() + " (Score: " + temp.getPeerScore() + ")");
			}
			else
			{
				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] Receiving no results from Peer " + temp.getPeerDescriptor() + " (Score: " + temp.getPeerScore() + ")");
			}


			// Here "boost" the scores of the individual documents on the
			// basis of the peer score
			for (int u = 0; u < temp.getEstimatedNumResults(); u++)
			{

				MinResultObject resultObject = (MinResultObject) temp.getResultObject(u);

				MinTargetObject qro = (MinTargetObject) resultObject.getTargetObject();

				// use log(1+x) for both the local score and the peer score
				double score = alpha * Math.log(1.0f+resultObject.getScores()[0]) + (1.0 - alpha) * Math.log(1.0+temp.getPeerScore());

				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] --> Document " + qro.getTitle() + " with local score " + resultObject.getScores()[0] + " receives global score " + score);

				// clone result object to save local score
				qro = (MinTargetObject) qro.clone();
				qro.setPeerDescriptor(temp.getPeerDescriptor());

				resultObject = (MinResultObject) resultObject.clone();
				resultObject.setTargetObject(qro);

				resultObject.setAggregatedScore(new Float(score));
				float[] scores = {resultObject.getAggregatedScore()};
				resultObject.setScores(scores);

				// The first clone per URL, in the order of the input vector, is the one kept;
				// later copies are collected but never read.
				Object o = map.get(qro.getUrl());
				if (o == null)
				{
					List list = new ArrayList();
					list.add(resultObject);
					map.put(qro.getUrl(), list);
				}
				else
				{
					// in case of duplicates, only enter the first (clone) of this document into the ResultList
					List list2 = (List) o;
					list2.add(resultObject);
				}
			}
		}


		MinFeatureGroup[] minervaFeatureGroups = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");

		MinResultList queryResultObjectList = new MinResultList(minervaFeatureGroups, null, null);

		query.getMaxNumberOfGlobalResults();

		Iterator it = map.keySet().iterator();

		// Now the final list has to go through all the hashed urls
		while (it.hasNext())
		{
			String url = (String) it.next();
			List list = (List) map.get(url);
			MinResultObject qr = ((MinResultObject) list.get(0));
			queryResultObjectList.add(qr);
		}

		// Sort the remaining items and return them
		queryResultObjectList.sort();
		// The scores are normalized after sorting, so the result is in sorted order before
		// normalization.
		MinResultList normalizedResultList = resultControl.normalizeScores(queryResultObjectList);

		return normalizedResultList;
	}

	/**
	 * Extracts a page of a given size from the output of the query result object list merger
	 * (batched access).
	 *
	 * @param queryResultObjectList The query result object list
	 * @param from                  The start index in the list
	 * @param k                     The maximum number of objects that are requested
	 * @return A query result object list (batched access)
	 */
	public MinResultList batchedAccess(
			MinResultList queryResultObjectList,
			int from,
			int k)
	{
		MinFeatureGroup[] minervaFeatureGroups = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");

		MinResultList finalQueryResultObjectList = new MinResultList(minervaFeatureGroups, null, null);

		// Add all elements with a postionIndex >= from and < k to the
		// finalQueryResultObjectList
		for (int i = from; i < k && i < queryResultObjectList.getEstimatedNumResults(); i++)
		{
			finalQueryResultObjectList.add(queryResultObjectList.getResultObject(i));
		}
		return finalQueryResultObjectList;
	}
}
