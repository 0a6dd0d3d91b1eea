/*
 * Declares what a database backend must offer a peer. That covers creating and dropping tables,
 * indexes and top-k views; inserting documents, terms, features and attributes; computing and
 * reading collection and term statistics; evaluating queries with or without a document filter;
 * expanding terms from a list of documents; and lending, flushing and closing connections.
 * Instances come from DBAccessFactory. The int constants are values for the type argument of
 * createIndexes, createTopKView and computeStatistics.
 */
package contentmanagement.db;

import indexing.minervapi.MinTargetObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.peerlistprocessing.CollectionStatistics;

/**
 * Handles Access to Database from Peer
 * 
 * use the Factory to create a new one
 */
public interface DBAccessInterface{
    /**
     * Values for the int type parameter of createIndexes, createTopKView and computeStatistics;
     * DBAccess passes FIRST when its caller gives none.
     */
    public static final int FIRST=1;
    public static final int SECOND=2;
    public static final int BOTH=3;
    
    /**
     * Takes the thread whose connections are to be committed, the same key allConnectionsFlushed
     * is queried with.
     */
    public void flush(Thread thread) throws SQLException;

    public void setAttributeTable() ;

    public int countSimulation(String query) ;

    
    public void createIndexes(int type);
    
    public void createTopKView(int type);

    public String getSource(long docid) ;

    public void closeAll() throws SQLException;

    public List getAllDocIDs();

    public boolean allConnectionsFlushed(Thread thread);

    public String checkAttValue(String attribute, long docid) ;

    public void createTable(String tablename,String columns);

    public MinResultList computeCompleteQuery(HashSet termHash, int maxNumberOfResults, CollectionStatistics collStat, boolean conjunctive);
    
    /**
     * The filtered query methods share the first four arguments and differ in the filter's type: a
     * HashSet here, a String[] in the next overload, and a List in computeCompleteQuery3.
     */
    public MinResultList computeCompleteQuery(HashSet termHash, int maxNumberOfResults, CollectionStatistics stat, boolean b, HashSet docFilterSet); 
    
    public MinResultList computeCompleteQuery(HashSet termHash, int maxNumberOfResults, CollectionStatistics stat, boolean b, String[] docFilterSet);
    
    public MinResultList computeCompleteQuery3(HashSet termHash, int maxNumberOfResults, CollectionStatistics stat, boolean b, List docFilterList);
    
    
    public void dropTable(String tableName) ;
    
    public void insertDocument(long id, String url, String title);

    public void insertTerm(String term, int pos, long id) ;

    public void insertFeature(String term, int tf, float rtf, long id);

    public void insertAttribute(String attribute, String value, String url,long docId, String peerId, String email, boolean execute) ;

    public DBConnectionInterface getConnection() ;

    public void releaseConnection(DBConnectionInterface dbc) throws SQLException;

    public void computeStatistics(int type) ;

    public MinTargetObject getDocumentInfos(long docID);

    public List getExpandedTermsScoreSum(List docIDList, int maxNumberOfTerms);

    public List getExpandedTermsRobertson(List docIDList);

    public ResultSet getStatistics();
    
    ResultSet getAttributes();

    public List getDocList();

    public ResultSet getStatistics(int docFrequenzy);

    public ResultSet getStatistics(List terms);

    public ResultSet getMaxDF();

    public HashSet getDocIDs(HashSet terms);

    public CollectionStatistics getCollectionStatistics();

    public List getCollectionTermStatistics(List terms);

    public MinResultObject getQueryResult(long docID, List collectionTermStatistics, CollectionStatistics stat) ;

    public Map getFeaturesForDocs(List docs);

    public Map getLengthsForDocs(List docs);

    public List computeStatisticsForDocs(List docs);
    
    public List getTopK(String term, int k);

  
}
