/*
 * Answers a query in separate steps. The distinct keywords go to DBAccess.getDocIDs for the
 * matching document IDs. computeResultList then loads the term statistics once and fetches one
 * stored result per ID until the requested count is reached. The conjunctive flag belongs to each
 * instance and is read only by executeRandomQuery, and execute3 yields null.
 */
package search.queryprocessing.local;

import contentmanagement.db.DBAccess;
import contentmanagement.minervapi.MinFeatureGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import peer.config.Log4Us;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.peerlistprocessing.CollectionStatistics;
import search.query.KeywordObject;

public class SimpleLocalQueryProcessor implements LocalQueryProcessorInterface {
	


	/**
	 * Starts false and changes only through setConjunctive.
	 */
	private boolean conjunctive;
	
	/**
	 * Null until setCollectionStatistics runs; it is attached to each result list and passed to
	 * each per-document lookup.
	 */
	private CollectionStatistics collectionStatistics;
	
	
	private DBAccess dbAccess;
	
	public SimpleLocalQueryProcessor(DBAccess dbAccess){
		
		this.dbAccess = dbAccess;
	}

	public MinResultList execute3(MinQuery query, List docIdList) {
		return null;
	}
	
	public MinResultList execute(MinQuery query) {
		System.out.println("SimpleLocalquery execute");
		HashSet queryTerms = extractQueryTerms(query);

		HashSet docIDs = computeDocIDs(queryTerms);

		MinResultList resultList = computeResultList(docIDs, queryTerms, query
				.getMaxNumberOfLocalResults());
		return resultList;
	}
	
	public MinResultList executeRandomQuery(MinQuery query,
			String[] contentObjectIds) {
		HashSet queryTerms = extractQueryTerms(query);
		// The limit here is exactly the number of given content object IDs, with no extra margin.
		MinResultList resultList = dbAccess.computeRandomAccessQuery(
				queryTerms, contentObjectIds.length, collectionStatistics,
				conjunctive, contentObjectIds);
		return resultList;
	}

	private MinResultList computeResultList(HashSet docIDs,
			HashSet queryTerms, int maxNumberOfResults) {
		System.out.println("computeResultList");
		// The term set is copied into a list for getCollectionTermStatistics, in HashSet iteration
		// order.
		List list = new ArrayList();
		Iterator it = queryTerms.iterator();
		while (it.hasNext()) {
			list.add((Object) it.next());
		}
		
		List collectionTermStatistics = dbAccess.getCollectionTermStatistics(list);
		// Every result list built here has a single feature group named "text".
		MinFeatureGroup[] minervaFeatureGroups = { new MinFeatureGroup("text") };
		MinResultList resultList = new MinResultList(minervaFeatureGroups, null,
				null);
		resultList.setCollectionStatistics(collectionStatistics);
		resultList.setCollectionTermStatisticsList(collectionTermStatistics);

		// Every ID gets one lookup until maxNumberOfResults are found. IDs with no stored result
		// are dropped, and the order follows the HashSet.
		Iterator iter = docIDs.iterator();

		int count = 0;
		while (iter.hasNext() && count < maxNumberOfResults) {
			long docId = ((Long) iter.next()).longValue();

			MinResultObject resultObject = dbAccess.getQueryResult(docId,
					collectionTermStatistics, collectionStatistics);
			// A null lookup does not count toward the limit. With a limit of 10 and 3 IDs lacking
			// results, the loop scans 13 IDs if that many exist.
			if (resultObject != null) {
				resultList.add(resultObject);
				count++;
			}
		}

		return resultList;
	}

	/**
	 * Fetches the docIDs for the given query terms.
	 */
	private HashSet computeDocIDs(HashSet queryTerms) {
		HashSet finalDocIDs = null;

		// The size log dereferences the returned set, so getDocIDs must not return null here.
		finalDocIDs = dbAccess.getDocIDs(queryTerms);
		Log4Us.info("[SimpleLocalQP] |DOCIDS|:" + finalDocIDs.size());
		return finalDocIDs;
	}

	/**
	 * Returns a set of terms from the given query.
	 */
	private HashSet extractQueryTerms(MinQuery query) {
		KeywordObject[] keywordObjects = query.getKeywordObjects();
		HashSet queryTerms = new HashSet();

		for (int i = 0; i < keywordObjects.length; i++) {
			queryTerms.add(keywordObjects[i].getKeyword());
		}
		Log4Us.debug("Total number of terms in query: " + queryTerms.size());
		return queryTerms;
	}

	public void setCollectionStatistics(CollectionStatistics collectionStatistics) {
		this.collectionStatistics = collectionStatistics;
	}


	
	 public boolean isConjunctive(){
		return conjunctive;
	}
	 
	 public void setConjunctive(boolean conjunctive){
		 this.conjunctive=conjunctive;
	 }
}
