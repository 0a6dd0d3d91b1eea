/*
 * Serializable query object that carries keywords, result limits, a paging offset, mode and type
 * settings, a sender address and a timestamp, all behind plain getters and setters. The keyword
 * constructors record the sender and timestamp. Only the array-with-limits form also sets a "text"
 * feature group, and the String form sets just an identifier. getQueryString prefers an explicitly
 * set string and otherwise builds one from the keywords.
 */
package search.minervapi;

import contentmanagement.minervapi.MinFeatureGroup;

import eu.sapir.contentmanagement.FeatureGroup;
import eu.sapir.search.Query;
import eu.sapir.search.Query.QueryMode;
import eu.sapir.search.Query.QueryType;

import java.io.Serializable;

import search.query.KeywordObject;

public class MinQuery implements Query, Serializable {

    /**Serialisation magic number
	 * 
	 */
	private static final long serialVersionUID = 8509410337219118005L;
	/** FeatureGroup **/
    private FeatureGroup minervaFeatureGroup;
    /**
     * Starts at 1 until setMinervaMode changes it, while queryMode stays null until setMode is
     * called.
     */
    private int queryMinervaMode = 1;
    private QueryMode queryMode = null;
    private QueryType queryType;
    private float queryRange;
    private float queryWeight;
    /**
     * Both limits start at Integer.MAX_VALUE and keep that value unless a limit constructor or a
     * setter supplies another.
     */
    private int numberOfLocalResults = Integer.MAX_VALUE;
    private int numberOfGlobalResults = Integer.MAX_VALUE;
    private int from = 0;
    private KeywordObject[] keywordObjects;
    private boolean doQueryExpansion = false;
    private int maxNumberOfExpansionTerms = 0;
    /**
     * Kept apart from queryStringIdentifier: setQueryString fills this field, while the String
     * constructor fills only the identifier.
     */
    private String QueryString;
    private String queryStringIdentifier;
    /**
     * Declared as Object but only ever assigned Strings here, which is what lets getSenderEmail
     * cast without failing.
     */
    private Object senderEmail;
    private long timestamp;

    public void setTimeStamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimeStamp(){
        return this.timestamp;
    }

    /**
     * A nested query of the same type, null until setAttributes is called.
     */
    private MinQuery queryAttributes;

    /**
     * Constructor for a query with one keyword and maxLocal and globalResults
     */
    public MinQuery(KeywordObject kwd, int maxLocalResults, int maxGlobalResults,
            String from, long timestamp) {
        this.keywordObjects = new KeywordObject[1];
        this.keywordObjects[0] = kwd;
        numberOfGlobalResults = maxGlobalResults;
        numberOfLocalResults = maxLocalResults;
        senderEmail = from;
        this.timestamp = timestamp;
    }
 
    /**
     * Constructor for a query with keywords and maxLocal and globalResults;
     * uses the "text" feature group
     */
    public MinQuery(KeywordObject[] kwds, int maxLocalResults, int maxGlobalResults,
            String from, long timestamp) {
        this.keywordObjects = kwds;
        numberOfGlobalResults = maxGlobalResults;
        numberOfLocalResults = maxLocalResults;
        senderEmail = from;
        this.timestamp = timestamp;

        // The other constructors leave the feature group null, so getFeatureGroup returns null for
        // them unless setFeatureGroup is called.
        this.minervaFeatureGroup = new MinFeatureGroup("text");
    }

    /**
     * Constructor for a query with one keyword
     */
    public MinQuery(KeywordObject kwd, String from, long timestamp) {
        this.keywordObjects = new KeywordObject[1];
        this.keywordObjects[0] = kwd;
        senderEmail = from;
        this.timestamp = timestamp;
    }

    /**
     * Constructor for a query with keywords
     */
    public MinQuery(KeywordObject[] kwds, String from, long timestamp) {
        this.keywordObjects = kwds;
        senderEmail = from;
        this.timestamp = timestamp;
    }

	/**
	 * Leaves keywordObjects null. toString copes by looping zero times, but getQueryTerm reads
	 * keywordObjects.length and so needs a query built by a keyword constructor.
	 */
	public MinQuery(String queryString) {
		this.queryStringIdentifier = queryString;
	} 

    public FeatureGroup getFeatureGroup() {
    	return this.minervaFeatureGroup;
    }

    public QueryType getType() {
    	return queryType;
    }

    public QueryMode getMode() {
    	return queryMode;
    }

    public int getMinervaMode() {
    	return queryMinervaMode;
    }

    public float getRange(){
    	return queryRange;
    }

    public MinQuery getAttributes() {
    	return queryAttributes;
    }

    public float getWeight() {
    	return queryWeight;
    }

    public String getSenderEmail() {
        return (String)this.senderEmail;
    }

	public KeywordObject[] getKeywordObjects() {
		return keywordObjects;
	}

	public int getMaxNumberOfGlobalResults() {
		return numberOfGlobalResults;
	}

	public int getMaxNumberOfLocalResults() {
		return numberOfLocalResults;
	}

	public int getFromIndice() {
		return from;
	}

	public int getMaxNumberOfExpansionTerms() {
		return maxNumberOfExpansionTerms;
	}

	public boolean isQueryExpansion() {
		return doQueryExpansion;
	}

	/** falls back to toString() when the query string is unset or empty
	 */
	public String getQueryString() {
        // RmiServer keys pending results by this value, so the string later passed to setResults
        // must match it. Without an explicit string, two keywords give "(a),(b)," when their
        // toString returns a and b, and a query built from a String alone yields "".
        if (QueryString == null || QueryString.equals("")){
            return toString();
        }else{
            return QueryString;
        }
	}

    public String getQueryTerm() {
        String output = "";
        int inputSize = keywordObjects.length;
        // Each keyword is followed by a space, so "dog" and "beach" give "dog beach " with a
        // trailing space.
        for (int i=0; i<inputSize; i++){
			output += keywordObjects[i].getKeyword()+" ";
		}
        return output;
    }

    public void setFeatureGroup(FeatureGroup fc) {
    	minervaFeatureGroup = fc;
    }

   public void setMode(QueryMode qm) {
   	queryMode = qm;
   }

   public void setMinervaMode(int type) {
   	queryMinervaMode = type;
   }

   public void setType(QueryType qt) {
   	queryType = qt;
   }

   public void setRange(float r) {
   	queryRange = r;
   }

   public void setWeight(float w) {
   	queryWeight = w;
   }

   public void setAttributes(MinQuery a) {
   	queryAttributes = a;
   }
   
   public void setMaxNumberOfExpansionTerms(int i){
   	maxNumberOfExpansionTerms = i;
   }

   public void setQueryExpansion(boolean b){
   	this.doQueryExpansion = b;
   }

   public void setQueryString(String str){
   	this.QueryString = str;
   }

   public void setMaxNumberOfGlobalResults(int i) {
   	this.numberOfGlobalResults = i;
   }

 	public void setMaxNumberOfLocalResults(int i) {
    	this.numberOfLocalResults = i;
   }

   public void setFromIndice(int i) {
   	this.from = i;
   }

   public String toString() {
	  String output = "";
      int inputSize = keywordObjects == null ? 0 : keywordObjects.length;
      for (int i=0; i<inputSize; i++){
		  output += "("+keywordObjects[i]+"),";
	}

       return output;
   }

	public String getQueryStringIdentifier() {
		return this.queryStringIdentifier;
	}

	public void setSenderEmail(String email){
		this.senderEmail = email;
	}

}
