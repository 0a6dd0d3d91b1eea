/*
 * Contract for merging per-peer query results into one list and reading that list in batches.
 */
package search.queryprocessing.global;

import java.util.Vector;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;

public interface ResultListMergerInterface  {
    
    MinResultList mergeQueryResultObjectLists(Vector resultList, MinQuery query);
    
    /**
     * Returns the part of an already merged list that starts at from and spans resultsNumber
     * entries.
     */
    MinResultList batchedAccess(MinResultList queryResultObjectList, int from, int resultsNumber);
    
    /**
     * 
     * @return a name of the local result merging algorithm
     */
    String getQueryResultListMergingAlgorithmName();
}
