package search.queryprocessing;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;

/**
 * Interface to execute a query based on the DHT.
 */
public interface QueryProcessorInterface {
    
    /**
     * Executes the given query based on the parameters given in the query.
     * @param q query
     * @return result of the query based on the given parameters of the query
     */
    public MinResultList execute(MinQuery q);

}
