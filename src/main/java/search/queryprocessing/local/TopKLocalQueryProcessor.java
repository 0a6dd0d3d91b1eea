/*
 * Answers a query with a top-k scan. execute builds a weighted keyword query and runs SortedAccess
 * over the features table, using the physical connection taken from DBAccess. It then loads a
 * stored result for each returned index item and sets that result's score. The connection is
 * released on both the normal and the failing path, while executeRandomQuery and execute3 yield
 * null and the conjunctive flag is only stored.
 */
package search.queryprocessing.local;

import contentmanagement.db.DBAccess;
import contentmanagement.db.DBConnectionInterface;
import contentmanagement.db.DBTableNames;
import contentmanagement.minervapi.MinFeatureGroup;

import indexing.minervapi.MinTargetObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import peer.config.Log4Us;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.peerlistprocessing.CollectionStatistics;
import search.query.KeywordObject;

import topk.qe.DBIndexList;
import topk.qe.IndexItem;
import topk.qe.IndexList;
import topk.qe.IndexPruning;
import topk.qe.SortedAccess;
import topk.query.Keyword;
import topk.query.Query;

public class TopKLocalQueryProcessor implements LocalQueryProcessorInterface{
	private boolean conjunctive;
	
	private CollectionStatistics collectionStatistics=null;
	
	
	private DBAccess dbAccess;
	
	public TopKLocalQueryProcessor(DBAccess dbAccess){
		
		this.dbAccess = dbAccess;
	}

	public MinResultList execute3(MinQuery query, List docIdList) {
		return null;
	}

	public MinResultList execute(MinQuery p2pQuery) {
		System.out.println("TopKLocalProcessor execute");
		DBConnectionInterface c = null;
		try{
		HashSet qterms=new HashSet();
		List queryTermsList= new ArrayList();
		MinResultObject qro;
		int maxNumberOfResults = p2pQuery.getMaxNumberOfLocalResults();
		
		Query query = new Query();
		
		// Each keyword feeds an ordered list for term statistics, which keeps repeats, and the
		// top-k query with the keyword's weight and a fixed third argument of 1.0.
		for(int i=0;i<p2pQuery.getKeywordObjects().length;i++){
			KeywordObject kwo = p2pQuery.getKeywordObjects()[i];
			qterms.add(kwo.getKeyword());
			queryTermsList.add(kwo.getKeyword());
			
			query.expand(new Keyword(kwo.getKeyword(), kwo.getWeight(),1.0));
		}
		c = dbAccess.getConnection();
	
		// These are static fields, so setting them before each scan also changes them for every
		// other user of DBIndexList, IndexPruning and SortedAccess in the process.
		DBIndexList.INDEXNAME=DBTableNames.getFeaturesTableName();
		IndexPruning.epsilon=0;
		SortedAccess.RS_RATIO=0;
		SortedAccess s = new SortedAccess(c.getPhysicalConnection());
		IndexList topk1 = s.work(query, true, 3, 0, 1, maxNumberOfResults, 500);

		
		List collectionTermStatistics=dbAccess.getCollectionTermStatistics(queryTermsList);
		MinFeatureGroup[] minervaFeatureGroups = { new MinFeatureGroup("text") };
		MinResultList qrol = new MinResultList(minervaFeatureGroups, null,
				null);
		qrol.setCollectionStatistics(collectionStatistics);
		qrol.setCollectionTermStatisticsList(collectionTermStatistics);
		
		topk1.reset();
		
		IndexItem o;
		
		boolean first=true;
		double high_Score=0;

		for (int i=0; i<topk1.size(); i++){
			o = topk1.getNext();
			if (o != null){
				qro = dbAccess.getQueryResult(o.getId(),collectionTermStatistics,collectionStatistics);
				if (qro != null){
					// high_Score becomes 1 at the first stored result and never changes again, so
					// each score equals the item's worst score; for example, 0.42 stays 0.42.
					if(first){
						first=false;
						high_Score=1;
					}
					
					float[] scores={new Float(o.getWorstScore()/high_Score).floatValue()};
					qro.setScores(scores);
					
					System.out.println("found local result. id="+((MinTargetObject)qro.getTargetObject()).getId());
					
					qrol.add(qro);
				}
				
			}
		}
		
		c.release();
		
		return qrol;
		}
		catch (Exception e){
			
			// Any failure is logged and its stack trace printed, then it is replaced by an
			// unchecked exception that has no message or cause.
			Log4Us.fatal("Exception");
			e.printStackTrace();
			// a failed query hands its connection back too
			if (c != null)
				c.release();
			throw new RuntimeException();
		}
	}

	public MinResultList executeRandomQuery(MinQuery query,
			String[] contentObjectIds) {
		return null;
	}

	public void setCollectionStatistics(CollectionStatistics collectionStatistics) {
		this.collectionStatistics = collectionStatistics;
	}

	public boolean isConjunctive() {
		return conjunctive;
	}

	public void setConjunctive(boolean conjunctive) {
		this.conjunctive = conjunctive;
	}
}
