package search.queryexpansion;

import contentmanagement.db.DBAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import search.minervapi.MinQuery;
import search.query.KeywordObject;

/**
 * Implementation of a special query expansion method by Lavrenko et al. 
 * which takes the query into account that can be matched (static text).
 */
public class QueryExpanderLavrenko implements QueryExpanderInterface {
    
    /**
     * The query for which we are trying to emulate the query-matching model.
     */
    private MinQuery query;
    
    /**
     * The access to the data in the peer's database.
     */
    private DBAccess dbAccess;
    
    /**
     * List which contains the IDs of the top-document
     */
    private List docIDList;
    
    /**
     * Constructor.
     * @param query query for which we are trying to expand
     * @param docIDs a list of IDs that comes back from the query execution
     * @param dbAccess access to the local data in the peer's store
     */
    public QueryExpanderLavrenko(MinQuery query, List docIDs, DBAccess dbAccess) {
        this.query = query;
        this.dbAccess = dbAccess;
        this.docIDList = docIDs;
    }

    /**
     * Computes the maxNumberOfTerms best expansion terms.
     * @param maxNumberOfTerms
     * @return a list of expanded terms
     */
    public List getExpandedTerms(int maxNumberOfTerms) {
        
        /** Retrieve all required information about the documents to save some time in the future. 
         * Here, a trade-off between processing time and memory usage has to be reached.
         */
        Map doctermsmap = dbAccess.getFeaturesForDocs(this.docIDList);                
        // Document lengths keyed by DocID. Their number is also used below as the document count
        // when averaging.
        Map doclengthsmap = dbAccess.getLengthsForDocs(this.docIDList);
        // Each element is an Object[]: [0] the term String, [1] later set to P(W,Q), and [2] a
        // Long count that is later replaced by a Double P(W). The cast requires a LinkedList.
        List termlist = (LinkedList) dbAccess.computeStatisticsForDocs(this.docIDList);   
        long CollSize = dbAccess.getCollectionStatistics().getCollectionSize();
        
        HashMap termmap = new HashMap();
        /** Weight used for the linear combination of document background model (lambda)
         * and collection model (1-lambda).
         */
        double lambda = 0.6;
        
         // Get iterators of all info maps to compute P(W|D*) for all documents
        Iterator iter = termlist.iterator();
        Object[] obj_array;
        String current_term;
        double CollectionModel,pw;
        Iterator iter2;
        
        /** For all words we compute their probabilities in individual result documents P(w|D_i) by 
         *  linearly combining the term-likelihood given by the content's vector model in a document
         *  and the term-likelihood of the collection (here: global DHT collection). 
         */
        while(iter.hasNext()){
            obj_array = (Object[])iter.next();
            current_term = (String)obj_array[0];
            
            // Compute Collection Language Model
            CollectionModel = (((Long)obj_array[2]).doubleValue()+0.0000000001)/(double)CollSize;  
            pw = 0;
            String DocID;
            double term_doc_model;
            
            iter2 = doctermsmap.keySet().iterator();
            
            // Compute P(W|D_i) for all documents
            while(iter2.hasNext()){
                DocID = (String)iter2.next();
                // term hashmap for document DocID
                Map temp_termmap = (Map)doctermsmap.get(DocID);           
                term_doc_model = 0.0;             
                // if term occurs in DocID
                if(temp_termmap.containsKey(current_term)){
                    term_doc_model = (double)((Double)temp_termmap.get(current_term)).doubleValue();
                    term_doc_model = term_doc_model/((Double)doclengthsmap.get(DocID)).doubleValue();                                     
                }
                // Smoothing with lambda 0.6. A frequency of 3 in a document of length 100, with a
                // collection model of 0.005, gives 0.6*0.03 + 0.4*0.005 = 0.02. The value is then
                // written into every document's map, even where the term was absent. The second
                // pass reads it with an unguarded get(curr_term), so this loop must run first over
                // the same termlist.
                term_doc_model = lambda*term_doc_model+(1-lambda)*CollectionModel;
                // overwrite the term hashmap which holds important information on the current term
                temp_termmap.put(current_term,new Double(term_doc_model));             
                pw+=term_doc_model;
            }            
            // P(W) is the mean of the smoothed values over the documents. From here on
            // obj_array[2] holds a Double, so nothing later may read it as a Long count.
            obj_array[2] = new Double(pw/(double)doclengthsmap.size());
            termmap.put(current_term,obj_array[2]);               
        }
        
        /*
         * Conditional sampling: each candidate term is weighted by the likelihood
         * of the query terms given that candidate term.
         */
        
        double pqqq,pwqqq;
        double part_pwr;
        String curr_query_term,curr_term,DocID;
        iter = termlist.iterator();
        pqqq = 0.0;
        
        // Computation of P(W,Q) = P(W)*P(Q_1|W)*...*P(Q_k|W)
        while(iter.hasNext()){
            obj_array = (Object[])iter.next();
            curr_term = (String)obj_array[0];
            // probability of current term P(W)
            pwqqq = ((Double)termmap.get(curr_term)).doubleValue();
            
            // The query keywords are the factors of the product below.
            KeywordObject[] ko_array = query.getKeywordObjects();
            int i=0;
            while(i<ko_array.length){
                curr_query_term = ko_array[i].getKeyword();
                part_pwr = 0;
                // A candidate is not scored against itself. When it equals a query keyword, that
                // factor is skipped and the product stays unchanged.
                if(curr_query_term.compareTo(curr_term)==0){
                    i++;
                    continue;
                }
                 // P(Q|W) = P(Q|D)*R(W,Q)
                 iter2 = doctermsmap.keySet().iterator();                
                 while(iter2.hasNext()){
                    // get top-document
                    DocID = (String)iter2.next();
                        // term hashmap for document DocID
                        Map temp_termmap = (Map)doctermsmap.get(DocID);
                        double pqm = 0;
                        // compute P(Q|D)
                        // if query term occurs in DocID
                        if(temp_termmap.containsKey(curr_query_term)){
                            // If the query term is also in termlist, this is the smoothed value
                            // written by the first pass. Otherwise it is the raw stored feature,
                            // and it stays 0 when the document lacks the term.
                            pqm = ((Double)temp_termmap.get(curr_query_term)).doubleValue();
                        }
                    // compute P(Q|D)*R(W,Q), with P(D|W) = P(W|D)*P(D)/P(W) and P(D) = 1/#docs
                    part_pwr += ((Double)temp_termmap.get(curr_term)).doubleValue()*pqm/
                           (((Double)termmap.get(curr_term)).doubleValue()*doclengthsmap.size());
                }
                 //P(W)*(P(Q|D)*R(W,Q))
                 pwqqq=pwqqq*part_pwr;
                 i++;
            }
            // P(Q) is accumulated as the sum of P(W,Q) over all terms
            pqqq=pqqq+pwqqq;
            obj_array[1] = new Double(pwqqq);
        }

        /**
         * Selection: the expansion terms are sorted according to their probability of 
         * being related to the original query terms and the first k highest ranked are picked.
         */
        
        // sort the expanded terms
        Collections.sort(termlist, new Comparator() {
            // Orders candidates by descending P(W,Q) in slot [1].
            public int compare(Object o1, Object o2) {
                Object[] oa1 = (Object[]) o1;
                Object[] oa2 = (Object[]) o2;
                double f1 = ((Double) oa1[1]).doubleValue();
                double f2 = ((Double) oa2[1]).doubleValue();
                if (f1 < f2) {
                    return 1;
                } else if (f1 > f2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });   
        
        
        // expanded terms, i.e. term and its score
        iter = termlist.iterator();
        List expansionTermList = new ArrayList();
        // Returns at most maxNumberOfTerms terms. A non-positive limit yields an empty list.
        for(int u=0;u<maxNumberOfTerms&&u<termlist.size();u++){
            Object[] oa = (Object[]) termlist.get(u);
            String term = (String)oa[0];
            System.out.println("Here I add: " + term);
            // Dividing by the sum makes the scores of all candidates add up to 1. When every
            // P(W,Q) is 0, the division gives NaN.
            ExpansionTerm eTerm = new ExpansionTerm(term, ((Double)oa[1]).doubleValue()/pqqq);
            expansionTermList.add(eTerm);
        }        
        // one could apply local clustering to avoid redundancy in the list        
        return expansionTermList;
    }

}
