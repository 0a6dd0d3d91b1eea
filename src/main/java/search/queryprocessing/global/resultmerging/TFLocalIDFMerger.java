/*
 * Merges per-peer result lists with a TF-IDF score whose IDF part comes from the querying peer's
 * own collection instead of each sender's. At construction it reads the local document count. At
 * each merge it fetches local DF for the query keywords, and it then scores every peer's results
 * using that local IDF with the sender's maxTF and the result's relative term frequency, damped by
 * log(1 + x). Scored results are cloned, tagged with their peer and grouped by URL. The first per
 * URL is kept, and the list is sorted and normalized. batchedAccess slices a merged list.
 */
package search.queryprocessing.global.resultmerging;

import contentmanagement.db.DBAccess;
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
import search.query.KeywordObject;
import search.queryprocessing.global.ResultListMergerInterface;
import search.queryprocessing.results.KeywordStatistics;
import search.queryprocessing.results.ResultControl;

public class TFLocalIDFMerger implements ResultListMergerInterface {

	/**
	 * Source of local statistics: the collection size in the constructor and per-term statistics
	 * on each merge.
	 */
	DBAccess dbAccess;
	/**
	 * Fetched once in the constructor and reused by every merge. It supplies N for results from
	 * all peers.
	 */
	CollectionStatistics myCollectionStatistics;
	private ResultControl resultControl;

	public TFLocalIDFMerger(DBAccess dbA) {
		this.dbAccess = dbA;
		this.myCollectionStatistics = dbAccess.getCollectionStatistics();
		resultControl = new ResultControl();

	}

	public String getQueryResultListMergingAlgorithmName() {
		return "Tf-IDF that uses the local IDF of the querying peer";
	}

	public MinResultList mergeQueryResultObjectLists(Vector queryResultObjectListVector, MinQuery query) {
		Map map = new HashMap();
		// Term to local statistics for the query keywords, filled once per merge before any peer
		// list is read.
		Map myCollectionTermStatistics = new HashMap();

		// Keywords are collected in getKeywordObjects order and sent in one
		// getCollectionTermStatistics call.
		List queryTerms = new ArrayList();
		KeywordObject[] queryKeywords = query.getKeywordObjects();
		for (int i = 0; i < queryKeywords.length; i++) {
			queryTerms.add(queryKeywords[i].getKeyword());
		}

		List myCollectionTermStatisticsList = dbAccess.getCollectionTermStatistics(queryTerms);
		Iterator iter1 = myCollectionTermStatisticsList.iterator();
		while (iter1.hasNext()) {
			CollectionTermStatistics ct = (CollectionTermStatistics) iter1.next();
			myCollectionTermStatistics.put(ct.getTerm(), ct);
		}

		int size = queryResultObjectListVector.size();
		for (int i = 0; i < size; i++) {
			MinResultList temp = (MinResultList) queryResultObjectListVector.get(i);

			if (temp.getEstimatedNumResults() > 0) {
				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] Processing " + temp.getEstimatedNumResults() + " results from Peer " + temp.getPeerDescriptor() + " (Score: " + temp.getPeerScore() + ")");
			} else {
				Log4Us.debug("[QueryResultObjectListPeerScoreMerger] Receiving no results from Peer " + temp.getPeerDescriptor() + " (Score: " + temp.getPeerScore() + ")");
			}

			/*
			 * creating term statistics
			 */

			Map ctsMap = new HashMap();

			List collectionTermStatisticsList = temp.getCollectionTermStatisticsList();
			Iterator iter3 = collectionTermStatisticsList.iterator();
			while (iter3.hasNext()) {
				CollectionTermStatistics cts = (CollectionTermStatistics) iter3.next();

				ctsMap.put(cts.getTerm(), cts);
			}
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

					// document frequency comes from the querying peer's own collection
					long numberOfDocuments = myCollectionStatistics.getNumberOfDocuments();
					long DF = ((CollectionTermStatistics) myCollectionTermStatistics.get(queryTerm)).getDF();

					// maxTF still comes from the sending peer, so the TF part is peer-relative
					// while the IDF part is the same for every peer.
					long maxTF = ((CollectionTermStatistics) ctsMap.get(queryTerm)).getMaxTF();
					// TF here holds getRtf, the relative frequency, not the raw count that
					// TFIDFMerger uses.
					double TF = (kws.getRtf());

					double nidf = Math.log((double) numberOfDocuments / DF);
					double ntf = (TF) / maxTF;
					// log(1 + x) damps the product and gives 0 when either factor is 0. For
					// example, N=1000, DF=10, rtf=0.4 and maxTF=2 give nidf ≈ 4.605, ntf = 0.2, a
					// product ≈ 0.921 and a term score of ln(1.921) ≈ 0.653.
					double tempScore = Math.log(1 + nidf * ntf);

					score += tempScore;
				}

				Log4Us.info("[TFLocalIDFMerger] --> Document " + qro.getTitle() + "  receives global score " + score);

				qro = (MinTargetObject) qro.clone();

				qro.setPeerDescriptor(temp.getPeerDescriptor());

				// The peer descriptor, target and scores are changed on clones, leaving the
				// objects in the peer's list as they were.
				resultObject = (MinResultObject) resultObject.clone();

				resultObject.setTargetObject(qro);

				resultObject.setAggregatedScore(new Float(score));
				// One-element scores array carrying the aggregated score narrowed to float.
				float[] scores = new float[1];
				scores[0] = resultObject.getAggregatedScore().floatValue();

				resultObject.setScores(scores);
				// Results are grouped by URL; a URL seen again from a later peer is appended after
				// the first entry.
				Object o1 = map.get(qro.getUrl());
				if (o1 == null) {
					List list = new ArrayList();
					list.add(resultObject);
					map.put(qro.getUrl(), list);
				} else {
					List list2 = (List) o1;
					list2.add(resultObject);
				}

			}
		}

		MinFeatureGroup minervaFeatureGroups[] = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");
		MinResultList queryResultObjectList = new MinResultList(minervaFeatureGroups, null, null);

		query.getMaxNumberOfGlobalResults();

		// HashMap order is unspecified, so the sort alone sets the output order. Each URL
		// contributes only its result from the earliest peer in the vector.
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

		// k is an exclusive end index, not a count, and the loop also stops at the list size. For
		// example, from=5 and k=5 copies nothing.
		for (int i = from; i < k && i < queryResultObjectList.getEstimatedNumResults(); i++) {
			finalQueryResultObjectList.add(queryResultObjectList.getResultObject(i));
		}

		return finalQueryResultObjectList;
	}

}
