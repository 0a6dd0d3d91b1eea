package search.queryprocessing.local;

import java.util.List;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.peerlistprocessing.CollectionStatistics;
import search.queryprocessing.QueryProcessorInterface;

/**
 * Runs queries against this peer's own index and returns a MinResultList.
 */
public interface LocalQueryProcessorInterface extends QueryProcessorInterface {
	
	public MinResultList execute(MinQuery query) ;
	
	public MinResultList executeRandomQuery(MinQuery query,String[] contentObjectIds);
	
	public MinResultList execute3(MinQuery query,List docIdList) ;
	
	/**
	 * Handed unchanged to the database calls and result lists; implementations here pass null
	 * until this is called.
	 */
	public void setCollectionStatistics(CollectionStatistics collectionStatistics);
	
	/**
	 * Return <code>true</code> if this Peer is executing
	 * conjunctive queries.
	 * Otherwise, this Peer is executing disjunctive queries.
	 */
	 public boolean isConjunctive();
	 
	 /**
	  * If <code>conjunctive</code> is set to <code>true</code>,
	  * this Peer executes conjunctive queries.
	  * Otherwise, this Peer executes disjunctive queries.
	  */
	 public void setConjunctive(boolean conjunctive);
		

}
