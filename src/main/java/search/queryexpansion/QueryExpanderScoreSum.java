package search.queryexpansion;

import contentmanagement.db.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Expansion is computed entirely by DBAccess.getExpandedTermsScoreSum for the stored document IDs.
 * The term limit is passed through, and the returned list is handed back as is.
 */
public class QueryExpanderScoreSum implements QueryExpanderInterface {

    /**
     * The access to the data in the peer's database.
     */
    private DBAccess dbAccess;
    
    /**
     * List which contains the IDs of the top-document
     */
    private List docIDList;
    
       
    public QueryExpanderScoreSum(List docIDs, DBAccess dbAccess) {
       
       this.dbAccess = dbAccess;
       this.docIDList = docIDs;             
    }
   
    public List getExpandedTerms(int maxNumberOfTerms) {
        
         List expandedTerms = new ArrayList();
         expandedTerms = dbAccess.getExpandedTermsScoreSum(docIDList, maxNumberOfTerms);
        return expandedTerms;
    }

  

}
