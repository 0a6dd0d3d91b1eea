/*
 * Answers a query against the local database. extractQueryTerms turns the keyword objects into a
 * set of distinct terms, and DBAccess scores that set with the current collection statistics and
 * the shared conjunctive flag. execute and execute3 can then run query expansion over the returned
 * document IDs and attach the chosen terms to the result list. executeRandomQuery scores only the
 * given content object IDs.
 */
package search.queryprocessing.local;

import contentmanagement.db.DBAccess;

import java.util.HashSet;
import java.util.List;

import peer.config.Log4Us;
import peer.config.PeerConfig;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.peerlistprocessing.CollectionStatistics;
import search.query.KeywordObject;
import search.queryexpansion.QueryExpanderInterface;
import search.queryexpansion.QueryExpanderLavrenko;

public class EnhancedLocalQueryProcessor implements
		LocalQueryProcessorInterface {

	/**
	 * Read once when the class loads, from the "conjunctive" entry of minervaconfig.xml. Boolean
	 * parsing gives true only for the text "true" in any letter case, so a missing entry means
	 * disjunctive.
	 */
	public static boolean conjunctive = new Boolean(
			(String) PeerConfig
					.getConfigFromStream(
							Thread.currentThread().getContextClassLoader()
									.getResourceAsStream(
											"resources/conf/minervaconfig.xml"),
							false).get("conjunctive")).booleanValue();

	/**
	 * Stays null until setCollectionStatistics is called, and is passed as it stands to every
	 * database query.
	 */
	private CollectionStatistics collectionStatistics;

	private DBAccess dbAccess;

	public EnhancedLocalQueryProcessor(DBAccess dbAccess) {

		this.dbAccess = dbAccess;
	}

	public MinResultList execute(MinQuery query) {
		HashSet queryTerms = extractQueryTerms(query);

		MinResultList resultList = dbAccess.computeCompleteQuery(queryTerms,
				query.getMaxNumberOfLocalResults(), collectionStatistics,
				conjunctive);
		// Expansion needs the first result list, because its document IDs are the feedback
		// documents; at most getMaxNumberOfExpansionTerms terms are kept on the list.
		if (query.isQueryExpansion()) {
			System.out.println("do expansion");
			List docIDs = resultList.getDocIDs();
			QueryExpanderInterface qe = new QueryExpanderLavrenko(query, docIDs,
					dbAccess);
			int maxNumberOfTerms = query.getMaxNumberOfExpansionTerms();
			List expandedTerms = qe.getExpandedTerms(maxNumberOfTerms);
			resultList.setExpansionTerms(expandedTerms);
		}
		return resultList;
	}

	public MinResultList executeRandomQuery(MinQuery query,
			String[] contentObjectIds) {
		HashSet queryTerms = extractQueryTerms(query);
		// Asks for ten more results than there are content object IDs, so 5 IDs give a limit of
		// 15.
		MinResultList resultList = dbAccess.computeRandomAccessQuery(
				queryTerms, contentObjectIds.length + 10, collectionStatistics,
				conjunctive, contentObjectIds);
		return resultList;
	}

	/**
	 * Returns a set of terms from the given query.
	 */
	private HashSet extractQueryTerms(MinQuery query) {
		KeywordObject[] keywordObjects = query.getKeywordObjects();
		HashSet queryTerms = new HashSet();

		// Repeated keywords collapse in the set, so the keywords java, java and db yield two
		// terms.
		for (int i = 0; i < keywordObjects.length; i++) {
			queryTerms.add(keywordObjects[i].getKeyword());
		}
		Log4Us.debug("Total number of terms in query: " + queryTerms.size());
		return queryTerms;
	}

	public void setCollectionStatistics(CollectionStatistics collectionStatistics) {
		this.collectionStatistics = collectionStatistics;
	}

	public MinResultList execute3(MinQuery query, List docIdList) {
		HashSet queryTerms = extractQueryTerms(query);
		MinResultList resultList = dbAccess.computeCompleteQuery3(queryTerms,
				query.getMaxNumberOfLocalResults(), collectionStatistics,
				conjunctive, docIdList);
		if (query.isQueryExpansion()) {
			System.out.println("do expansion");
			List docIDs = resultList.getDocIDs();
			QueryExpanderInterface qe = new QueryExpanderLavrenko(query, docIDs,
					dbAccess);
			int maxNumberOfTerms = query.getMaxNumberOfExpansionTerms();
			List expandedTerms = qe.getExpandedTerms(maxNumberOfTerms);
			resultList.setExpansionTerms(expandedTerms);
		}
		return resultList;
	}

	public boolean isConjunctive() {
		return conjunctive;
	}

	public void setConjunctive(boolean conjunctive) {
		// Writes the static field, so the change reaches every instance of this class.
		EnhancedLocalQueryProcessor.conjunctive = conjunctive;
	}
}
