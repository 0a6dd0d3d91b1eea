package search.queryexpansion;

import java.util.List;

/**
 * Interface for Query Expansion Mechanisms.
 */
public interface QueryExpanderInterface {
    
    /**
     * Computes the maxNumberOfTerms best expansion terms.
     * @param maxNumberOfTerms
     * @return A list containing the expanded terms.
     */
    public List getExpandedTerms(int maxNumberOfTerms);
}
