/*
 * Apart from the two getters, each method forwards to one DBAccessInterface backend chosen at
 * construction from the settings. Callers therefore hold a single object for several jobs: writing
 * documents, terms, features and attributes; building tables, indexes and top-k views; computing
 * and reading statistics; evaluating queries; and lending connections. The no-argument
 * createIndexes, createTopKView and computeStatistics pass DBAccessInterface.FIRST as the type.
 * The settings object is kept only so callers can read it back.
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

public class DBAccess {
    /**
     * Handed back by getDBSettings; the backend receives the same object when it is built.
     */
    private DBSettings settings;
    /**
     * Chosen once by DBAccessFactory from settings.type; it is null for any type string other than
     * "cloudscape" or "oracle".
     */
    private DBAccessInterface dbAccess;

    public DBSettings getDBSettings() {
        return settings;
    }

    public DBAccess(DBSettings settings) {
        this.settings = settings;
        // The factory reads settings.type, so settings must be non-null with its type set before
        // this runs.
        dbAccess = DBAccessFactory.create(settings);
    }

    public DBAccessInterface getDBAccessInterface() {
        return dbAccess;
    }

    public int countSimulation(String query) {
        return dbAccess.countSimulation(query);
    }

    public void setAttributeTable() {
        dbAccess.setAttributeTable();
    }

    public void createIndexes() {
        dbAccess.createIndexes(DBAccessInterface.FIRST);
    }

    public void createIndexes(int type) {
        dbAccess.createIndexes(type);
    }

    public void createTopKView() {
        dbAccess.createTopKView(DBAccessInterface.FIRST);
    }

    public void createTopKView(int type) {
        dbAccess.createTopKView(type);
    }

    /**
     * flush and allConnectionsFlushed take an explicit Thread key, so pass the thread whose
     * connections are meant, which need not be the calling thread.
     */
    public void flush(Thread thread) throws SQLException {
        dbAccess.flush(thread);
    }

    public void closeAll() throws SQLException {
        dbAccess.closeAll();
    }

    public boolean allConnectionsFlushed(Thread thread) {
        return dbAccess.allConnectionsFlushed(thread);
    }

    public void createTable(String tableName, String description) {
        dbAccess.createTable(tableName, description);
    }

    public MinTargetObject getDocumentInfos(long docID) {
        return dbAccess.getDocumentInfos(docID);
    }

    public void dropTable(String tableName) {
        dbAccess.dropTable(tableName);
    }

    public String checkAttValue(String attribute, long docid) {
        return dbAccess.checkAttValue(attribute, docid);
    }

    public void insertDocument(long id, String url, String title) {
        dbAccess.insertDocument(id, url, title);
    }

    public void insertTerm(String term, int position, long id) {
        dbAccess.insertTerm(term, position, id);
    }

    public void insertFeature(String term, int tf, float rtf, long id) {
        dbAccess.insertFeature(term, tf, rtf, id);
    }

    public void insertAttribute(String attribute, String value, String url,
            long docId, String peerId, String email, boolean update) {
        // The update flag is passed to the backend parameter named execute.
        dbAccess.insertAttribute(attribute, value, url, docId, peerId, email,
                update);
    }

    public void computeStatistics() {
        dbAccess.computeStatistics(DBAccessInterface.FIRST);
    }
    
    public void computeStatistics(int type) {
        dbAccess.computeStatistics(type);
    }

    public MinResultList computeCompleteQuery(HashSet termHash,
            int maxNumberOfResults, CollectionStatistics collectionStatistics,
            boolean conjunctive) {
        return dbAccess.computeCompleteQuery(termHash, maxNumberOfResults,
                collectionStatistics, conjunctive);
    }

    /**
     * With a String[] fifth argument this resolves to the filtered computeCompleteQuery overload,
     * not to computeCompleteQuery3; no method here reaches the HashSet-filter overload.
     */
    public MinResultList computeRandomAccessQuery(HashSet termHash,
            int maxNumberOfResults, CollectionStatistics collectionStatistics,
            boolean conjunctive, String[] contentObjectIds) {
        return dbAccess.computeCompleteQuery(termHash, maxNumberOfResults,
                collectionStatistics, conjunctive, contentObjectIds);
    }

    public MinResultList computeCompleteQuery3(HashSet termHash,
            int maxNumberOfResults, CollectionStatistics collectionStatistics,
            boolean conjunctive, List docIdList) {
        return dbAccess.computeCompleteQuery3(termHash, maxNumberOfResults,
                collectionStatistics, conjunctive, docIdList);
    }

    /**
     * The ResultSet comes straight from the backend and nothing here closes it.
     */
    public ResultSet getStatistics() {
        return dbAccess.getStatistics();
    }

    public ResultSet getStatistics(int dfThreshold) {
        return dbAccess.getStatistics(dfThreshold);
    }
    
    public List getAllDocIDs() {
    	return dbAccess.getAllDocIDs();
    }
    
    public List getExpandedTermsScoreSum(List docIDList, int maxNumberOfTerms) {
    	return dbAccess.getExpandedTermsScoreSum(docIDList, maxNumberOfTerms);
    }
    
    public List getExpandedTermsRobertson(List docIDList) {
    	return dbAccess.getExpandedTermsRobertson(docIDList);
    }
    
    public ResultSet getStatistics(List terms) {
        return dbAccess.getStatistics(terms);
    }

    public ResultSet getAttributes() {
        return dbAccess.getAttributes();
    }

    public List getDocList() {
        return dbAccess.getDocList();
    }

    /**
     * DBAccess keeps no record of a connection taken here; it goes back only through
     * releaseConnection.
     */
    public DBConnectionInterface getConnection() {
        return dbAccess.getConnection();
    }

    public void releaseConnection(DBConnectionInterface dbConnection)
            throws SQLException {
        dbAccess.releaseConnection(dbConnection);
    }

    public ResultSet getMaxDF() {
        return dbAccess.getMaxDF();
    }

    public HashSet getDocIDs(HashSet terms) {
        return dbAccess.getDocIDs(terms);
    }

    public CollectionStatistics getCollectionStatistics() {
        return dbAccess.getCollectionStatistics();
    }

    public List getCollectionTermStatistics(List terms) {
        return dbAccess.getCollectionTermStatistics(terms);
    }

    public MinResultObject getQueryResult(long docID,
            List collectionTermStatistics, CollectionStatistics collstat) {
        return dbAccess.getQueryResult(docID, collectionTermStatistics,
                collstat);
    }

    public Map getFeaturesForDocs(List docs) {
        return dbAccess.getFeaturesForDocs(docs);
    }

    public Map getLengthsForDocs(List docs) {
        return dbAccess.getLengthsForDocs(docs);
    }

    public List computeStatisticsForDocs(List docs) {
        return dbAccess.computeStatisticsForDocs(docs);
    }

    public String getSource(long docid) {
        return dbAccess.getSource(docid);
    }

    public List getTopK(String term, int k) {
        return dbAccess.getTopK(term, k);
    }
}
