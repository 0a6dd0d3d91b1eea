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
import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;
import search.queryprocessing.global.ResultListMergerInterface;
import search.queryprocessing.results.KeywordStatistics;
import search.queryprocessing.results.ResultControl;

/**
 * The CORIMerger is a result list merger.
 * All entries of the result lists are made distinct (by URL), the score of a result is calculated in
 * the CORI manner from the relative term frequencies of the document and the collection term statistics
 * of the peer that returned it.
 */
public class CORIMerger implements ResultListMergerInterface
{
	// The alpha is used for the calculation of the collection factor.
	double alpha = 0.4;

	private ResultControl resultControl = new ResultControl();

	/**
	 * Gets the name of this merging algorithm.
	 *
	 * @return The name of this merging algorithm.
	 */
	public String getQueryResultListMergingAlgorithmName()
	{
		return "CORI approach";
	}

	/**
	 * Merges the result lists.
	 *
	 * @param queryResultObjectListVector The query result object list vector
	 * @param query                       The query
	 * @return The merged query result object list
	 */
	public MinResultList mergeQueryResultObjectLists(Vector queryResultObjectListVector, MinQuery query)
	{
		Log4Us.debug("Start mergeQueryResultObjectLists CORIMerger");
		// A map to hold duplicate documents
		Map map = new HashMap();

		// The largest RTF over all results of all peers, found before any scoring so that every
		// peer divides by the same maximum.
		double maxRTF = 0;

		for (int i = 0; i < queryResultObjectListVector.size(); i++)
		{
			MinResultList temp = (MinResultList) queryResultObjectListVector.get(i);

			for (int u = 0; u < temp.getEstimatedNumResults(); u++)
			{
				MinResultObject resultObject = (MinResultObject) temp.getResultObject(u);

				MinTargetObject qro = (MinTargetObject) resultObject.getTargetObject();

				// this should hold a list of KeywordStatistics objects
				List keywordStatisticsList = qro.getKeywordStatistics();
				Iterator iter2 = keywordStatisticsList.iterator();
				while (iter2.hasNext())
				{
					KeywordStatistics kws = (KeywordStatistics) iter2.next();
					double RTF = kws.getRtf();
					if (RTF > maxRTF)
					{
						maxRTF = RTF;
					}
				}
			}
		}

		int size = queryResultObjectListVector.size();

		for (int i = 0; i < size; i++)
		{
			MinResultList temp = (MinResultList) queryResultObjectListVector.get(i);
			CollectionStatistics cs = temp.getCollectionStatistics();

			// remap the CollectionTermStatisticsList into a Map for easier access
			Map ctsMap = new HashMap();
			// If a peer sent two statistics for one term, the later one overwrites the earlier in
			// this map.
			List collectionTermStatisticsList = temp.getCollectionTermStatisticsList();
			Iterator iter1 = collectionTermStatisticsList.iterator();
			while (iter1.hasNext())
			{
				CollectionTermStatistics cts = (CollectionTermStatistics) iter1.next();
				ctsMap.put(cts.getTerm(), cts);

			}

			int compte = 0;

			// Determine the local scores computed by the remote peer for each document
			for (int u = 0; u < temp.getEstimatedNumResults(); u++)
			{

				MinResultObject resultObject = (MinResultObject) temp.getResultObject(u);

				MinTargetObject qro = (MinTargetObject) resultObject.getTargetObject();

				double score = 0.0;
				double minScore = 0.0;
				double maxScore = 0.0;

				// this should hold a list of KeywordStatistics objects
				List keywordStatisticsList = qro.getKeywordStatistics();
				Iterator iter2 = keywordStatisticsList.iterator();
				while (iter2.hasNext())
				{
					KeywordStatistics kws = (KeywordStatistics) iter2.next();
					String queryTerm = kws.getTerm();

					long numberOfDocuments = cs.getNumberOfDocuments();
					// Throws NullPointerException when the peer returned a keyword for which it
					// sent no collection term statistics.
					long DF = ((CollectionTermStatistics) ctsMap.get(queryTerm)).getDF();
					double RTF = kws.getRtf();

					Log4Us.debug(RTF + " " + DF + " " + numberOfDocuments);

					// normalized inverse document frequency within the collection; a collection of
					// one document gives its term no weight, as a term in every document gets
					double nicdf = numberOfDocuments > 1 ? Math.log(numberOfDocuments / (double) DF) / Math.log(numberOfDocuments) : 0;

					// normalize the RTF by the maximum RTF so that RTF * ICDF fits [0,1]
					double tempScore = (RTF / maxRTF) * nicdf;

					// add the score of the current term to the computed (local) score
					score += tempScore;
					maxScore += nicdf;
				}

				// minScore stays 0, so this is score divided by the sum of all nicdf values, which
				// lies in [0,1] while RTF does not exceed maxRTF; terms without weight give 0.
				double normalizedScore = maxScore > minScore ? (score - minScore) / (maxScore - minScore) : 0;

				// Collection factor
				double collectionFactor = getCollectionFactor(temp);

				// The result of this line is never stored; the aggregated score below holds the
				// normalized score without the collection factor.
				double finalScore = (normalizedScore + 0.4 * normalizedScore * collectionFactor) / (1 + 0.4);

				// clone result object to save local score
				qro = (MinTargetObject) qro.clone();
				qro.setPeerDescriptor(temp.getPeerDescriptor());

				resultObject = (MinResultObject) resultObject.clone();
				resultObject.setTargetObject(qro);

				resultObject.setAggregatedScore(new Float(normalizedScore));
				float[] scores = {resultObject.getAggregatedScore()};
				resultObject.setScores(scores);

				// Results are grouped by URL; only the first clone in each group, from the peer
				// processed earliest, reaches the final list.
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

		while (it.hasNext())
		{
			String url = (String) it.next();
			List list = (List) map.get(url);
			// The order of the URLs out of the HashMap is arbitrary; only the sort below fixes the
			// order of the output.
			MinResultObject qr = ((MinResultObject) list.get(0));
			queryResultObjectList.add(qr);
		}
		// Sort the remaining items and return them
		queryResultObjectList.sort();

		Log4Us.debug("End mergeQueryResultObjectLists CORIMerger");

		return queryResultObjectList;
	}

	/**
	 * Extracts a page of a given size from the output of the query result object list merger
	 *      (batched access).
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

	/**
	 * Calculates the collection factor on the basis of the peer score of a peer.
	 *             collectionFactor(c) = (Score(c) - alpha) / (1 - alpha)
	 *                where Score(c) is the peer score of c with respect to the query.
	 *
	 * @param resultList The result list of a peer.
	 * @return The collection factor.
	 */
	private double getCollectionFactor(MinResultList resultList)
	{
		double peerScore = resultList.getPeerScore();

		// Example with alpha 0.4: a peer score of 1.0 gives 1.0 and a peer score of 0.4 gives 0;
		// lower scores give a negative factor.
		double finalScore = (peerScore - alpha) / (1 - alpha);
		return finalScore;
	}

	/**
	 * Set the alpha value for calculation of the collection factor.
	 */
	public void setAlpha(double alpha)
	{
		this.alpha = alpha;
	}
}
