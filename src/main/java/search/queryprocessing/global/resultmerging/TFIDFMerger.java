/*
 * Combines per-peer result lists into one list ranked by a TF-IDF score. For each result keyword,
 * the score uses the sending peer's document count N, that peer's DF and maxTF for the term, and
 * the result's raw term frequency. Each scored result is cloned, tagged with its peer and grouped
 * by URL. The first result per URL goes into a new list, which is sorted and then normalized.
 * batchedAccess returns an index range of a merged list.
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

public class TFIDFMerger implements ResultListMergerInterface {
	/**
	 * Created once per merger and used after sorting to normalize the merged list.
	 */
	private ResultControl resultControl;

	public TFIDFMerger() {
		resultControl = new ResultControl();
	}

	public String getQueryResultListMergingAlgorithmName() {
		return "Simple Tf-IDF approach";
	}

	public MinResultList mergeQueryResultObjectLists(Vector queryResultObjectListVector, MinQuery query) {
		// URL to every scored result with that URL, filled peer by peer in vector order and then
		// by result index.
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

			// Rebuilt for each peer, so a term's statistics always come from the peer whose
			// results are being scored.
			Map ctsMap = new HashMap();

			List collectionTermStatisticsList = temp.getCollectionTermStatisticsList();
			Iterator iter1 = collectionTermStatisticsList.iterator();
			while (iter1.hasNext()) {
				CollectionTermStatistics cts = (CollectionTermStatistics) iter1.next();
				ctsMap.put(cts.getTerm(), cts);
			}
			// Reads indices 0 to getEstimatedNumResults()-1 of the peer's list.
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
					// Both DF and maxTF come from the sending peer, so the same document can score
					// differently depending on which peer returned it.
					long DF = ((CollectionTermStatistics) ctsMap.get(queryTerm)).getDF();
					long maxTF = ((CollectionTermStatistics) ctsMap.get(queryTerm)).getMaxTF();
					long TF = (kws.getTf());

					System.out.println("queryTerm: ");
					System.out.println("Documents: " + numberOfDocuments);
					System.out.println("DF:        " + DF);
					System.out.println("maxTF:     " + maxTF);
					System.out.println("TF:        " + TF);

					// Math.log is the natural log. N=1000 and DF=10 give ln(100) ≈ 4.605, and DF
					// equal to N gives 0.
					double nidf = Math.log((double) numberOfDocuments / DF);
					// The cast keeps the division in floating point. Long division of TF=4 by
					// maxTF=8 would give 0 instead of 0.5. With the nidf above, this term adds
					// 4.605 × 0.5 ≈ 2.303.
					double ntf = (double) TF / maxTF;
					double tempScore = nidf * ntf;

					score += tempScore;
					System.out.println("TempScore:" + tempScore);

				}

				Log4Us.info("[TFIDFMerger] --> Document " + qro.getTitle() + "  receives global score " + score);
				// This prints the first score the peer sent, before the clone below replaces the
				// scores with the merged one.
				System.out.println(resultObject.getScores()[0]);

				// The peer descriptor, target and new scores are set on the clones rather than on
				// the objects read from the peer's list.
				qro = (MinTargetObject) qro.clone();
				qro.setPeerDescriptor(temp.getPeerDescriptor());
				resultObject = (MinResultObject) resultObject.clone();
				resultObject.setTargetObject(qro);
				resultObject.setAggregatedScore(new Float(score));

				// A single-entry scores array holding the aggregated score as a float.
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
		// Map order is unspecified, so ranking depends on the sort. Per URL, only the result from
		// the earliest peer in the vector is kept.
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

		// from is inclusive and k is an exclusive end index, also capped by the list size. For
		// example, from=0 and k=10 over 4 results copies 4.
		for (int i = from; i < k && i < queryResultObjectList.getEstimatedNumResults(); i++) {
			finalQueryResultObjectList.add(queryResultObjectList.getResultObject(i));
		}

		return finalQueryResultObjectList;
	}

}
