package search.queryexpansion;

import contentmanagement.db.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Expansion is computed entirely by DBAccess. Only the no-argument getExpandedTerms returns terms;
 * the interface method with a limit always throws UnsupportedOperationException.
 */
public class QueryExpanderRobertson  implements QueryExpanderInterface {

    /**
     * The access to the data in the peer's database.
     */
    private DBAccess dbAccess;

    /**
     * List which contains the IDs of the top-document
     */
    private List docIDList;
    
       
    public QueryExpanderRobertson(List docIDs, DBAccess dbAccess) {
       this.dbAccess = dbAccess;
       this.docIDList = docIDs;          
    }
    
    public List getExpandedTerms() {
         List expandedTerms = new ArrayList();   
         expandedTerms = dbAccess.getExpandedTermsRobertson(docIDList);
        return expandedTerms;
    }


    public List getExpandedTerms(int maxNumberOfTerms) 
    {
        throw new UnsupportedOperationException();
    }
}
