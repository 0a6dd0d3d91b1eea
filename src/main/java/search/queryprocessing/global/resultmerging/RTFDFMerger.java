/*
 * Merges the result lists returned by several peers into one scored list. Each result's score is
 * the sum, over its keyword statistics, of relative term frequency times a normalized IDF built
 * from the sending peer's own collection statistics. Scored results are cloned, tagged with their
 * peer and grouped by URL. Only the first result per URL is kept; the list is then sorted and
 * passed through normalizeScores. batchedAccess slices a range out of a list that has already been
 * merged.
 */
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

public class RTFDFMerger implements ResultListMergerInterface {
	/**
	 * Shared by every merge call on this instance; it is used only to normalize the sorted list at
	 * the end.
	 */
	private ResultControl resultControl;

	public RTFDFMerger() {
		resultControl = new ResultControl();
	}

	public String getQueryResultListMergingAlgorithmName() {
		return "Simple Rtf-DF approach";
	}

	public MinResultList mergeQueryResultObjectLists(Vector queryResultObjectListVector, MinQuery query) {
		// Maps each result URL to the scored results carrying it, in the order they are met: peers
		// in vector order, then each peer's results by index.
		Map map = new HashMap();

		int size = queryResultObjectListVector.size();
		for (int i = 0; i < size; i++) {
			MinResultList temp = (MinResultList) queryResultObjectListVector.get(i);

			if (temp.getEstimatedNumResults() > 0) {
				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] Processing " + temp.getEstimatedNumResults() + " results from Peer " + temp.getPeerDescriptor() + " (Score: " + temp.getPeerScore() + ")");
			} else {
				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] Receiving no results from Peer " + temp.getPeerDescriptor() + " (Score: " + temp.getPeerScore() + ")");
			}

			// Each peer publishes her own collectionStatistics
			CollectionStatistics cs = temp.getCollectionStatistics();

			// Per-peer lookup from term to that peer's statistics; a term listed twice keeps its
			// last entry.
			Map ctsMap = new HashMap();

			List collectionTermStatisticsList = temp.getCollectionTermStatisticsList();
			Iterator iter1 = collectionTermStatisticsList.iterator();
			while (iter1.hasNext()) {
				CollectionTermStatistics cts = (CollectionTermStatistics) iter1.next();
				ctsMap.put(cts.getTerm(), cts);
			}
			// getEstimatedNumResults serves as the result count, so indices 0 to n-1 are read from
			// the peer's list.
			for (int u = 0; u < temp.getEstimatedNumResults(); u++) {
				MinResultObject resultObject = (MinResultObject) temp.getResultObject(u);
				MinTargetObject qro = (MinTargetObject) resultObject.getTargetObject();
				double score = 0.0D;
				// For scoring use aggregation using the sum over all idfs and
				// over all terms
				List keywordStatisticsList = qro.getKeywordStatistics();
				Iterator iter2 = keywordStatisticsList.iterator();
				while (iter2.hasNext()) {
					KeywordStatistics kws = (KeywordStatistics) iter2.next();
					String queryTerm = kws.getTerm();

					long numberOfDocuments = cs.getNumberOfDocuments();
					long DF = ((CollectionTermStatistics) ctsMap.get(queryTerm)).getDF();

					double RTF = (kws.getRtf());
					// Normalized IDF is log(N/DF)/log(N), so it lies in [0,1] when 1 <= DF <= N;
					// for example N=1000, DF=10 gives log(100)/log(1000) = 2/3. N=1 gives 0, as
					// DF=N does.
					double nidf=numberOfDocuments > 1 ? (Math.log((double) numberOfDocuments/DF))/(Math.log(numberOfDocuments)) : 0;
					// For example, an RTF of 0.3 with the nidf of 2/3 above adds 0.2 to the score.
					double tempScore = RTF*nidf;
					
					score += tempScore;
					

				}

				Log4Us.info("[TFIDFMerger] --> Document " + qro.getTitle() + "  receives global score " + score);

				// The peer descriptor, target and scores are set on the clones, not on the objects
				// taken from the peer's list.
				qro = (MinTargetObject) qro.clone();
				qro.setPeerDescriptor(temp.getPeerDescriptor());
				resultObject = (MinResultObject) resultObject.clone();
				resultObject.setTargetObject(qro);
				resultObject.setAggregatedScore(new Float(score));

				// The scores array holds one entry, the aggregated score narrowed from double to
				// float.
				float[] scores = new float[1];
				scores[0] = resultObject.getAggregatedScore().floatValue();

				resultObject.setScores(scores);

				Object o = map.get(qro.getUrl());
				if (o == null) {
					List list = new ArrayList();
					list.add(resultObject);
					map.put(qro.getUrl(), list);
				} else {
					List list2 = (List) o;
					list2.add(resultObject);
				}
			}
		}

		MinFeatureGroup minervaFeatureGroups[] = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");
		MinResultList queryResultObjectList = new MinResultList(minervaFeatureGroups, null, null);

		query.getMaxNumberOfGlobalResults();
		// HashMap iteration order is unspecified, so output order comes only from the sort below.
		// For each URL, the result kept is the one from the earliest peer in the vector.
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			List list = (List) map.get(url);
			// keep the first result found for each URL
			MinResultObject qr = (MinResultObject) list.get(0);
			queryResultObjectList.add(qr);
		}
		queryResultObjectList.sort();

		MinResultList normalizedResultList = this.resultControl.normalizeScores(queryResultObjectList);
		return normalizedResultList;
	}

	public MinResultList batchedAccess(MinResultList queryResultObjectList, int from, int k) {
		MinFeatureGroup minervaFeatureGroups[] = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");
		MinResultList finalQueryResultObjectList = new MinResultList(minervaFeatureGroups, null, null);

		// k is an exclusive end index, not a count. For example, from=10 and k=20 over 15 results
		// copies indices 10 to 14, and from >= k yields an empty list.
		for (int i = from; i < k && i < queryResultObjectList.getEstimatedNumResults(); i++) {
			finalQueryResultObjectList.add(queryResultObjectList.getResultObject(i));
		}

		return finalQueryResultObjectList;
	}
}
