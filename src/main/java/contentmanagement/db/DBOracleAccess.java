/*
 * Stores and queries a full-text index in a relational database through a shared connection pool:
 * document rows, per-document term features (TF, RTF, score), per-term statistics, facet
 * attributes and archived page sources. Index building runs in stages. computeStatistics fills the
 * statistics table and a DOCLENGTH helper table from the features table. createTopKView then reads
 * each term's DF to set every feature's score, and drops DOCLENGTH, so it expects
 * computeStatistics to have run first. Build steps report progress through static fields on
 * DBTableNames. Query methods assemble SQL text, mostly take a pooled connection and release it in
 * finally, and wrap rows into result objects, keyword statistics or collection statistics; the
 * uriflag field decides whether the document URI column is read.
 */
package contentmanagement.db;

import contentmanagement.minervapi.MinFeatureGroup;

import indexing.minervapi.MinTargetObject;
import indexing.utils.TFIDF;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import peer.config.Log4Us;

import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;
import search.queryexpansion.ExpansionTerm;
import search.queryprocessing.results.KeywordStatistics;

/**
 * Implements DBAccessInterface with SQL that uses rownum, varchar2 and all_tab_cols. Subclasses
 * can override the protected hooks uriProbe, idLiteral, closeCompleteQuery, ddl and
 * prepareTableLookup to change how those fragments are written without touching the query
 * builders.
 */
public class DBOracleAccess implements DBAccessInterface {
//DB access to an Oracle Database


    protected DBConnectionPool pool = null;

    /**
     * True when the URI probe query ran without an SQLException at construction time. Only the
     * five-argument computeCompleteQuery taking a HashSet reads this field; computeCompleteQuery3
     * and getDocumentInfos probe again on each call into a local variable of the same name.
     */
    boolean uriflag = false;

    /**
     * The pool must exist before setUriFlag runs, because the probe borrows a connection from it.
     * The database therefore has to be reachable at construction for uriflag to become true.
     */
    public DBOracleAccess(DBSettings settings) {
        pool = new DBConnectionPool(settings);
        setUriFlag();
    }

    // doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(Object value) {
        // Example: the value O'Brien becomes O''Brien, which reads back as one quote inside '...'.
        // String.valueOf turns a null value into the four letters null rather than failing, and
        // accepts any object, so numeric ids pass through unchanged.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Only the exception decides the flag: the result of next() is ignored, so an empty document
     * table still sets uriflag to true, while a missing URI column raises an SQLException and
     * leaves it false. The connection is released in every case.
     */
    public void setUriFlag() {
        DBConnectionInterface dbConnection = pool.getConnection("flagSet");
        try {
            String query = uriProbe();
            DBStatementInterface dbs = dbConnection.getStatement();
            dbs.execute(query);
            ResultSet probeSet = dbs.getResultSet();
            probeSet.next();
            uriflag = true;//first open works

            probeSet.close();
        } catch (SQLException sqle) {
            uriflag = false;
        } finally {
            dbConnection.release();
        }
    }

    /*
      * returns local possible results
      */
    public int countSimulation(String query) {
        // Runs the caller's complete SQL text as given and returns the int in the first column of
        // the first row. The result is 0 when there is no row or the query raises an SQLException,
        // which is logged rather than thrown.
        int result = 0;
        ResultSet rset = null;
        DBConnectionInterface dbConnection = pool.getConnection("countSim");
        try {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            System.out.print("DBOracleAccess_countSim->" + query);
            rset = pstmt.executeQuery();
            if (rset.next()) result = rset.getInt(1);
        } catch (SQLException e) {
            Log4Us.fatal(e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return result;
    }
    public List /*String[]*/ getAllDocIDs()
    {
        // Each element is a String[2] holding GOVID at index 0 and ID at index 1, in whatever
        // order the database returns the rows. On any exception the stack trace is printed and the
        // rows read so far are returned.
        List /*String[]*/ list = new ArrayList();
        DBConnectionInterface dbConnection = pool.getConnection("createTopKView");
        try {
            DBPreparedStatementInterface stmt = dbConnection.prepareStatement("SELECT GOVID, ID FROM " + DBTableNames.getDocumentTableName() + " ");
            ResultSet rset = stmt.executeQuery();
            while (rset.next())
            {
                String sa[] = new String[2];
                sa[0] = rset.getString("GOVID");
                sa[1] = rset.getString("ID");
                list.add( sa);
            }
            rset.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbConnection.release();
        }
        return list;
    }
    public void flush(Thread thread) throws SQLException {
        // Delegates to the pool, which decides what flushing the given thread's connections means.
        pool.flush(thread);
    }


    public void createIndexes(){
        // The no-argument form builds the indexes on the first table set.
        createIndexes(FIRST);
    }
    /**
     * Creates four indexes on the chosen features table, each in its own try block. A statement
     * that fails, for example because the index already exists, is logged and the following ones
     * still run, so the method can be called again on a partly indexed table.
     */
    public void createIndexes(int type) {
        String featuresTableName = null;

        String index_F_ID = null;
        String index_STAT_TERM = null;
        String index_TERM_ID = null;
        String index_TOPKLIST = null;

        // SECOND selects the _2nd table and index names; any other value, FIRST included, falls
        // through to the default branch and the first table set.
        switch(type)
            {
            case SECOND:
                featuresTableName = DBTableNames.getFeaturesTableName_2nd();
                index_F_ID = DBTableNames.getIdxName_F_ID_2ND();
                index_STAT_TERM = DBTableNames.getIdxName_STAT_TERM_2ND();
                index_TERM_ID = DBTableNames.getIdxName_TERM_ID_2ND();
                index_TOPKLIST= DBTableNames.getIdxName_TOPKLIST_2ND();
                break;
            default:
                featuresTableName = DBTableNames.getFeaturesTableName();
                index_F_ID = DBTableNames.getIdxName_F_ID();
                index_STAT_TERM = DBTableNames.getIdxName_STAT_TERM();
                index_TERM_ID = DBTableNames.getIdxName_TERM_ID();
                index_TOPKLIST= DBTableNames.getIdxName_TOPKLIST();
                break;


            }

        DBConnectionInterface dbConnection = pool.getConnection("createTopKView");
        try {
            DBTableNames.progressText = "Creating Indices on Features ..";
            // The progress fields are static and shared with every other build step, so running
            // two builds at once would mix their counters. The counter is stepped before each
            // statement, and the (TERM, ID) index counts as two steps.
            DBTableNames.maxProgress = 5;
            DBTableNames.currentProgress = 0;

            // The four indexes cover lookups by document (ID), by term (TERM), by term and
            // document together, and reads of a term's documents in TF order (TERM, TF, ID).
            String sql = "CREATE INDEX " + index_F_ID + " ON " + featuresTableName + " (ID)";
            String sql3 = "CREATE INDEX " + index_STAT_TERM + " ON " + featuresTableName + " (TERM)";

            String sql4 = "CREATE INDEX " + index_TERM_ID + " ON " + featuresTableName + " (TERM, ID)";
            String sql5 = "CREATE INDEX " + index_TOPKLIST + " ON " + featuresTableName + " (TERM, TF, ID)";

            DBStatementInterface stmt = dbConnection.getStatement();
            try {
                DBTableNames.currentProgress++;

                stmt.execute(sql);
                stmt.commit();
            } catch (SQLException sqle) {
                Log4Us.fatal (sqle);
            }

            try {
                DBTableNames.currentProgress++;

                stmt.execute(sql3);
                stmt.commit();
            } catch (SQLException sqle) {
                Log4Us.fatal (sqle);
            }
            try {
                DBTableNames.currentProgress++;
                DBTableNames.currentProgress++;

                stmt.execute(sql4);
                stmt.commit();
            } catch (SQLException sqle) {
                Log4Us.fatal (sqle);
            }
            try {
                DBTableNames.currentProgress++;
                stmt.execute(sql5);
                stmt.commit();
            } catch (SQLException sqle) {
                Log4Us.fatal (sqle);
            }
            DBTableNames.currentProgress++;

            stmt.commit();
        } catch (Exception e) {
            Log4Us.fatal(e);
        } finally {
            dbConnection.release();
        }
    }

    /**
     * Sets score = rtf * q for every feature row, where q = log10(n/df) / log10(n) is the term's
     * inverse document frequency scaled into 0..1. Example with n = 1000 documents: a term with df
     * = 10 gives log10(100) / log10(1000) = 2/3, so score is about 0.667 * rtf. A term in one
     * document gives q = 1, and a term in all 1000 gives q = 0. When n is 1, logN is 0 and q is
     * not finite.
     */
    private void updateScore(int cntterms, int n, String featuresTableName, String statisticsTableName)
            throws SQLException {

               DBConnectionInterface dbConnection = pool.getConnection("createTopKView");

        // copy terms and their dfs from the statistics table
        DBTableNames.progressText = "Creating TopKView ..";
        // The extra 30 steps are added later by createTopKView, 15 after each of its two indexes,
        // so the bar reaches its end only after those steps finish.
        DBTableNames.maxProgress = cntterms +30;
        DBTableNames.currentProgress = 0;
        // Maps term to DF. The TreeMap is sorted, so the update loop below visits the terms in
        // ascending order, and ints are autoboxed to Integer on put.
        TreeMap /* <String, Integer> */term2DF = new TreeMap();

        // it is far quicker to keep the dfs for all terms in the cache through TreeMap rather than selecting repeatedly for each term
        String getDF = "SELECT distinct S.term, S.DF FROM "
            + statisticsTableName + " S, "
            + featuresTableName + " F WHERE S.term = F.term order by S.term";
        // The join with the features table keeps only statistics terms that occur in some feature
        // row, and distinct collapses the one row the join yields per feature into one row per
        // term.
        DBStatementInterface st = dbConnection.getStatement();
        st.execute(getDF);
        ResultSet res = st.getResultSet();
        while (res.next()) {
            String term = res.getString(1);
            int df = res.getInt(2);
            // store in the tree map
            term2DF.put( term, df);
        }
        res.close();

        double logN = Math.log(n)/Math.log(10);
        String updateScore = "UPDATE " + featuresTableName + " SET score = " +
            "rtf * ( ? ) WHERE term = ?";

        // Prepared once and re-bound for each term, so each term costs one UPDATE execution that
        // touches all of that term's feature rows.
        DBPreparedStatementInterface pst = dbConnection.prepareStatement(updateScore);

        // update score for each document in the features table, committing every 50 terms
        Set termSet = term2DF.keySet();
        Iterator it = termSet.iterator();
        int cnt = 0;
        int max = term2DF.size();
        while (it.hasNext()) {
            String term = (String)it.next();
            // cnt++ tests the value before the increment, so a commit runs before the first term
            // and then before terms 51, 101 and so on. The last partial block of terms is
            // committed after the loop.
            if (cnt++ % 50 == 0)
            {
                pst.commit();
                System.out.println("" + cnt + "/" +max+ "----------------");
            }

            System.out.print("("+cnt+") "+term+", ");
            // The DF comes from the statistics table via the map above; the division on the next
            // line is done in double so that n/df keeps its fraction. Example: n = 7 and df = 2
            // give 3.5, not 3.
            int df = ((Integer)term2DF.get( term)).intValue();
            double logNDF = Math.log( (double)n/df) / Math.log(10);
            double q = logNDF / logN;
            pst.setDouble( 1, q);
            pst.setString( 2, term);
            pst.execute();
            DBTableNames.currentProgress++;

        }

        pst.commit();
        // Forced to cntterms rather than the loop count, because the join above can yield fewer
        // terms than the statistics table holds and createTopKView adds its own steps on top of
        // this value.
        DBTableNames.currentProgress = cntterms;
        dbConnection.release();

   }

    public void createTopKView () {
        // The no-argument form works on the first table set.
        createTopKView(FIRST);
    }
    /**
     * Counts the documents (n) and the statistics terms (cntterms), rescores every feature through
     * updateScore, then builds two score indexes and drops DOCLENGTH. Any exception stops the
     * remaining steps and is logged. The finally block sets currentProgress to maxProgress, so a
     * progress watcher sees the end even after a failure.
     */
    public void createTopKView (int type) {
        String documentTableName = null;
        String featuresTableName = null;
        String statisticsTableName = null;
        String index_TOPK_I1 = null;
        String index_TOPK_I2 = null;

        switch(type)
            {
            case SECOND:
                documentTableName = DBTableNames.getDocumentTableName_2nd();
                featuresTableName = DBTableNames.getFeaturesTableName_2nd();
                statisticsTableName = DBTableNames.getStatisticsTableName_2nd();
                index_TOPK_I1 = DBTableNames.getIdxName_TOPK_I1_2ND();
                index_TOPK_I2 = DBTableNames.getIdxName_TOPK_I2_2ND();
                break;
            default:
                documentTableName = DBTableNames.getDocumentTableName();
                featuresTableName = DBTableNames.getFeaturesTableName();
                statisticsTableName = DBTableNames.getStatisticsTableName();
                index_TOPK_I1 = DBTableNames.getIdxName_TOPK_I1();
                index_TOPK_I2 = DBTableNames.getIdxName_TOPK_I2();
                break;

            }
        DBConnectionInterface dbConnection = pool.getConnection("createTopKView");
        try {
            // n is the number of document rows and becomes the N of the log10(N/df) weighting in
            // updateScore.
            ResultSet rset = dbConnection.prepareStatement( "SELECT count(*) as n from " + documentTableName).executeQuery();
            rset.next();
            int n = rset.getInt(1);
            rset.close();
            rset = dbConnection.prepareStatement( "SELECT count(term) from " + statisticsTableName).executeQuery();
            rset.next();
            int cntterms = rset.getInt(1);
            rset.close();


            // Runs on a second pooled connection taken inside updateScore, which commits its
            // updates in blocks of 50 terms before the indexes below are built.
            updateScore ( cntterms, n, featuresTableName, statisticsTableName);

            // runs the index and drop statements; the scores were set by updateScore
            DBStatementInterface stmt = dbConnection.getStatement();

            DBTableNames.currentProgress = cntterms;

            // (TERM, SCORE, ID) serves reading one term's documents ordered by score, as getTopK
            // does; (ID, TERM, SCORE) serves reading a document's terms.
            stmt.execute("CREATE INDEX " + index_TOPK_I1 + " ON " + featuresTableName + " (TERM, SCORE, ID)");
            stmt.commit();
            DBTableNames.currentProgress += 15;
            stmt.execute("CREATE INDEX " + index_TOPK_I2 + " ON " + featuresTableName + " (ID, TERM, SCORE)");
            stmt.commit();

            DBTableNames.currentProgress += 15;


            // DOCLENGTH is the helper table that computeStatistics creates. If it is missing, the
            // exception skips the remaining commits and goes to the catch block, while the indexes
            // built above stay.
            stmt.execute("DROP TABLE DOCLENGTH");
            stmt.commit();

            stmt.commit();
            stmt.commit();

        } catch (Exception e) {
            Log4Us.fatal(e);
        } finally {
            dbConnection.release();
            DBTableNames.currentProgress = DBTableNames.maxProgress;
        }
    }


    /**
     * closes all connections
     */
    public void closeAll() throws SQLException {
        // SQLExceptions and other exceptions from the pool are printed and swallowed here, so the
        // caller is not told when closing fails.
        try {
            pool.closeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean allConnectionsFlushed(Thread thread) {
        // Delegates to the pool for the given thread.
        return pool.allConnectionsFlushed(thread);
    }


    /**
     * The description is the column list, put verbatim between the parentheses. The whole
     * statement passes through ddl() so a subclass can rewrite column types. Failures, such as an
     * existing table, are logged and not thrown.
     */
    public void createTable(String tableName, String description) {
        DBConnectionInterface dbConnection = pool.getConnection("createTable");
        try {
            String sql = "CREATE TABLE " + tableName + " (" + description + ")";
            DBStatementInterface stmt = dbConnection.getStatement();
            stmt.execute(ddl(sql));

            Log4Us.debug("Create Table: " + tableName);
            stmt.commit();
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
    }

    /**
     * Drops the table with the purge option. An error such as a missing table is logged, not
     * thrown.
     */
    public void dropTable(String tableName) {
            DBConnectionInterface dbConnection = pool.getConnection("createTable");
            try {
                String sql = "DROP TABLE " + tableName + " purge";
                DBStatementInterface stmt = dbConnection.getStatement();
                stmt.execute(sql);
                Log4Us.debug("Drop Table: " + tableName);
                stmt.commit();
            } catch (Exception e) {
                Log4Us.fatal (e);
            } finally {
                dbConnection.release();
            }
        }


    public void computeStatistics ( ) {
        // The no-argument form works on the first table set.
        computeStatistics(FIRST);
    }
    /**
     * Rebuilds the per-term statistics from the features table. The steps run in this order: drop
     * DOCLENGTH and the statistics index, ignoring failure because they may not exist. Then
     * rebuild and index DOCLENGTH, insert the statistics rows, reset HASH, re-create the
     * statistics index and drop the precomputed collection statistics table. Dropping that table
     * at the end makes the next getCollectionStatistics call recompute it from the new data.
     */
    public void computeStatistics ( int type ) {
        String featuresTableName = null;
        String statisticsTableName = null;
        String doclengthTable = null;
        String index_SUMODLTI = null;
        String index_SCOSTAT = null;

        switch(type)
            {
            case SECOND:
                featuresTableName = DBTableNames.getFeaturesTableName_2nd();
                statisticsTableName = DBTableNames.getStatisticsTableName_2nd();
                index_SUMODLTI = DBTableNames.getIdxName_SUMODLTI_2ND();
                index_SCOSTAT = DBTableNames.getIdxName_SCOSTAT_2ND();
                break;
            default:
                featuresTableName = DBTableNames.getFeaturesTableName();
                statisticsTableName = DBTableNames.getStatisticsTableName();
                index_SUMODLTI = DBTableNames.getIdxName_SUMODLTI();
                index_SCOSTAT = DBTableNames.getIdxName_SCOSTAT();
                break;
            }
        // The DOCLENGTH name does not depend on type, so both table sets share one helper table
        // and a build for one set replaces the other's.
        doclengthTable = "DOCLENGTH";

        DBConnectionInterface dbConnection = pool.getConnection("computeStatistics");
        try {
            try {
                DBStatementInterface stmtCreate2 = dbConnection.getStatement();
                stmtCreate2.execute("drop TABLE " + doclengthTable);
                Log4Us.info("dropped table " + doclengthTable);
                stmtCreate2.commit();
            } catch (Exception e) { Log4Us.debug("Never mind!");} 
            
            try {
                 DBStatementInterface stmtCreate3 = dbConnection.getStatement();
                 stmtCreate3.execute("drop index " + index_SCOSTAT );
                 Log4Us.info("dropped index "+ index_SCOSTAT);
                 stmtCreate3.commit();
            } catch (Exception e) { Log4Us.debug("Never mind either!");} 


             // create doclength table, insert values and then index doclength table
            DBStatementInterface stmtCreate = dbConnection.getStatement();
            // The statement is passed through ddl() so subclasses can change varchar2 and number
            // into their own types.
            stmtCreate.execute(ddl("CREATE TABLE DOCLENGTH(term varchar2(4000), sumOfDocLengths number)"));
            Log4Us.info("doclength table erzeugt");
            stmtCreate.commit();

            String insert = "";
            // For each term, sums the lengths of all documents that contain it, where a document's
            // length is the sum of its TFs. Example: document 1 has TFs 3 for a and 2 for b
            // (length 5), document 2 has TF 4 for a (length 4); DOCLENGTH then holds a = 5 + 4 = 9
            // and b = 5.
            insert = insert + " INSERT INTO DOCLENGTH (term, sumOfDocLengths) ";
            insert = insert + " (SELECT term as XX, sum(doclength) as sumOfDocLengths FROM " + featuresTableName + " F1, ";
            insert = insert + " (SELECT ID, sum(tf) as doclength FROM " + featuresTableName + " GROUP BY ID) F2 ";
            insert = insert + " WHERE F1.ID = F2.ID GROUP BY Term) ";
            DBStatementInterface stmtInsert = dbConnection.getStatement();
            stmtInsert.execute(insert);
            Log4Us.info("Inserted data into doclength table");
            stmtInsert.commit();

            try {

                DBStatementInterface stmtIndex = dbConnection.getStatement();
                stmtIndex.execute("CREATE INDEX " + index_SUMODLTI + " ON " + doclengthTable + " (term)");
                Log4Us.info("Created index (term) on " + doclengthTable + " table");
                stmtIndex.commit();
            } catch (SQLException e) {
                        // index may already exist
                    }

            //now recompute statistics

            String sql = "INSERT INTO " + statisticsTableName + " (";
            // A positional insert, so the statistics table's columns must be in this order: term,
            // a zero, MAXTF, MAXRTF, DF, and two zeros. DF is the number of distinct documents
            // holding the term. Example: a term with TF 3 in one document and TF 1 in another gets
            // MAXTF 3 and DF 2.
            sql = sql + "SELECT S.TERM, 0, MAX(TF) AS MAXTF, MAX(RTF) AS MAXRTF, ";
            sql = sql + "count(distinct(S.ID)) AS DF, 0 SUMOFTF,  0 as SUMOFDOCLENGTHS  ";
            sql = sql + "FROM " + featuresTableName + " S GROUP BY S.TERM)";
            DBStatementInterface stmt = dbConnection.getStatement();
            stmt.execute(sql);
            Log4Us.warn("Statistics inserted");
            stmt.commit();

            // The distinct term count is used as maxProgress for the update step below.
            String sqlTermscnt = "SELECT count(distinct term) FROM " + statisticsTableName;
            DBPreparedStatementInterface stmt2cnt = dbConnection.prepareStatement(sqlTermscnt);
            ResultSet termscnt = stmt2cnt.executeQuery();
            int cntterm = 0;
            if (termscnt.next()) cntterm = termscnt.getInt(1);
            stmt2cnt.commit();

            String sqlTerms = "SELECT term FROM " + statisticsTableName;
            DBPreparedStatementInterface stmt2 = dbConnection.prepareStatement(sqlTerms);
            stmt2.executeQuery();

            // Sets HASH to 0 on every statistics row; getStatistics orders its results by this
            // column.
            String update = "UPDATE " + statisticsTableName + " SET hash=0 ";
            DBPreparedStatementInterface stmt3 = dbConnection.prepareStatement(update);
            DBTableNames.progressText = "Updating features ..";
            DBTableNames.maxProgress =cntterm ;
            DBTableNames.currentProgress =0 ;

            stmt3.executeUpdate();
            stmt3.commit();
            Log4Us.warn("Statistics updated");

            DBStatementInterface stmtIndex2 = dbConnection.getStatement();
            // A covering index whose leading HASH column matches the ORDER BY HASH that the
            // getStatistics methods use.
            stmtIndex2.execute("CREATE INDEX " + index_SCOSTAT + " ON " + statisticsTableName + " (HASH, DF, MAXRTF, MAXTF,TERM, SUMOFTF, SUMOFDOCUMENTLENGTHS ) ");
            DBTableNames.currentProgress += 10;
            Log4Us.info("index INDEX " + index_SCOSTAT + "ON " + statisticsTableName + " angelegt");
            stmtIndex2.commit();

            try {
                DBStatementInterface stmtDropPre = dbConnection.getStatement();
                // Dropping the cached collection statistics forces getCollectionStatistics to
                // rebuild them; a missing table raises an SQLException that is ignored.
                stmtDropPre.execute("Drop table "+DBTableNames.getPrecomputedStatisticsTableName());
                stmtDropPre.commit();
            } catch (SQLException sqle) { } //pre-comp table may not exist


        } catch (Exception e) {
            e.printStackTrace();
            Log4Us.fatal(e);
        } finally {
            dbConnection.release();
        }
    }

    public ResultSet getStatistics( ) {
        // Threshold 0 keeps every term, since DF counts at least one document for each stored
        // term.
        return getStatistics ( 0 );
    }
    /**
     * Returns statistics rows with DF strictly greater than the threshold, sorted by HASH; the
     * threshold is an int and is written straight into the SQL. Example: dfThreshold 5 keeps terms
     * in 6 or more documents. The connection is released before the caller reads the set, the
     * caller must close the set, and null comes back when the query fails.
     */
    public ResultSet getStatistics( int dfThreshold ) {
        DBConnectionInterface dbConnection = pool.getConnection("getStatistics");
        ResultSet rset = null;
        try {
            String sql = "SELECT * FROM " + DBTableNames.getStatisticsTableName() + " S" +
                    "  WHERE S.DF > " + dfThreshold + " ORDER BY HASH ";
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);

            System.out.println("DBOracleAccess_getStatistic(int) -> " + sql );
            rset = pstmt.executeQuery();
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
        return rset;
    }

    public ResultSet getAttributes()
    {
        // Returns every attributes row as an open ResultSet, or null when the query fails; the
        // caller must close it.
        String sql = "SELECT * FROM " + DBTableNames.getAttributesTableName();
        ResultSet rset = null;

        DBConnectionInterface dbConnection = pool.getConnection("getAttributes");
        try {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            System.out.println("DBOracleAccess_getStatistic(int) -> " + sql );
            rset = pstmt.executeQuery();
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
        return rset;
    }


    /**
     * @param term - list of strings
     * @return - a result set containing the stats for the given terms
     */
    public ResultSet getStatistics(List term) {
        // Builds a quoted IN list with quotes doubled. Example: the terms [java, O'x] give 'java',
        // 'O''x'. An empty list leaves the IN list empty, the query fails, the error is logged and
        // null is returned.
        Iterator it = term.iterator();
        String s = "";
        if (it.hasNext()) {
            s = "'" + escapeSql((String) it.next()) + "'";
        }

        while (it.hasNext()) {
            s = s + ", '" + escapeSql((String) it.next()) + "' ";
        }
        DBConnectionInterface dbConnection = pool.getConnection("getStatistics(List term)");
        ResultSet rset = null;
        try {
            String sql = "SELECT * FROM " + DBTableNames.getStatisticsTableName() +
                    " WHERE term IN (" + s + ") ";
            sql = sql + " ORDER BY HASH";
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            rset = pstmt.executeQuery();
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
        return rset;
    }

    public List getExpandedTermsRobertson(List docIDList) {
        String term=null;
        List expandedTerms = new ArrayList();

        Iterator it = docIDList.iterator();
        String s = "";
        if (it.hasNext()) {
            // Each element must be a Long or the cast fails; the ids are written quoted, so [7, 9]
            // becomes '7', '9'.
            s = "'" + (Long)it.next() + "'";
        }

        while (it.hasNext()) {
            s = s + ", '" + (Long)it.next() + "' ";
        }

        DBConnectionInterface dbConnection = pool.getConnection("getExpandedTerms");
        ResultSet rset = null;
        try {
            String sql = "SELECT distinct(term) FROM " + DBTableNames.getFeaturesTableName() +
                    " WHERE id IN (" + s + ") ";
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
                    DBPreparedStatementInterface pstmt2 = null;
            rset = pstmt.executeQuery();
            while (rset.next()) {
                term = rset.getString("term");
                String sql2 = "select count(*) from " + DBTableNames.getFeaturesTableName() +
                    " WHERE id IN (" + s + ") and term ='" + escapeSql(term) +"'";
                pstmt2 = dbConnection.prepareStatement(sql2);
                rset = pstmt2.executeQuery();

            }
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
        return expandedTerms;
    }

    /**
     * Sums the feature scores of each term over the given documents and returns the highest sums
     * as ExpansionTerm objects. Because the filter is rownum < maxNumberOfTerms, at most
     * maxNumberOfTerms − 1 terms come back: 10 yields 9 terms.
     */
    public List getExpandedTermsScoreSum(List docIDList, int maxNumberOfTerms) {

        List expandedTerms = new ArrayList();

        Iterator it = docIDList.iterator();
        String s = "";
        if (it.hasNext()) {
            s = "'" + (Long)it.next() + "'";
        }

        while (it.hasNext()) {
            s = s + ", '" + (Long)it.next() + "' ";
        }

        DBConnectionInterface dbConnection = pool.getConnection("getExpandedTerms");
        ResultSet rset = null;
        try {
            // The ORDER BY sits in the inner query so rownum is applied after sorting. A rownum
            // filter on the same level as ORDER BY would pick rows before they are sorted.
            String sql = "SELECT term, score from " +
                "(SELECT term, sum(score) as score FROM " + DBTableNames.getFeaturesTableName() +
                " WHERE id IN (" + s + ") GROUP BY term ORDER BY score DESC) where rownum<" + maxNumberOfTerms;

            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);

            rset = pstmt.executeQuery();

            while (rset.next()) {
                ExpansionTerm expansionTerm = new ExpansionTerm( rset.getString("term"), rset.getDouble("score"));
                expandedTerms.add(expansionTerm);
            }
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
        return expandedTerms;
    }


    /**
     * The caller owns the returned connection and must hand it back through releaseConnection, or
     * the pool loses it.
     */
    public DBConnectionInterface getConnection() {
        DBConnectionInterface dbConnection = pool.getConnection("general purpose");
        return dbConnection;
    }


    public void releaseConnection(DBConnectionInterface dbConnection) throws SQLException {
        pool.release(dbConnection);

    }

public ResultSet getMaxDF( )  {
        // Returns a one-row ResultSet with the column MAXDF, the largest document frequency of any
        // term, or null when the query fails; the caller must close it.
        DBConnectionInterface dbConnection = pool.getConnection("getMaxDF");
        ResultSet rset = null;
        try {
            String sql = "SELECT max(DF) as MAXDF FROM " + DBTableNames.getStatisticsTableName();

            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            rset = pstmt.executeQuery();

        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            dbConnection.release();
        }
        return rset;
    }






    /**
     * Inserts one document row using bind variables, so quotes in the url or title need no
     * escaping. No commit is issued here. Errors are logged, not thrown.
     */
    public void insertDocument(long id, String url, String title) {
        DBConnectionInterface dbConnection = pool.getConnection("insertDocument");
        try {
            String sql = "INSERT INTO " + DBTableNames.getDocumentTableName() + " ";
            sql = sql + "(ID, URL, TITLE) ";
            sql = sql + "VALUES (?, ?, ?)";

            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            pstmt.setLong(1, id);
            pstmt.setString(2, url);
            pstmt.setString(3, title);
            pstmt.executeUpdate();
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
        dbConnection.release();
        }
    }

    /**
     * Writes to the fixed table P2P_TERMS rather than a name from DBTableNames.
     */
    public void insertTerm(String term, int position, long id) {
        DBConnectionInterface dbConnection = pool.getConnection("insertTerms");
        try {
            String sql = "INSERT INTO P2P_TERMS ";
            sql = sql + "(TERM, POSITION, ID) ";
            sql = sql + "VALUES (?, ?, ?)";

            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            pstmt.setString(1, term);
            pstmt.setInt(2, position);
            pstmt.setLong(3, id);
            pstmt.executeUpdate();
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
        dbConnection.release();
        }
    }

    /**
     * Writes to the fixed table P2P_FEATURES. SCORE is left unset; createTopKView later fills it
     * from rtf and the term's DF.
     */
    public void insertFeature(String term, int tf, float rtf, long id) {
        DBConnectionInterface dbConnection = pool.getConnection("insertFeatures");
        try {
            String sql = "INSERT INTO P2P_FEATURES ";
            sql = sql + "(TERM, TF, RTF, ID) ";
            sql = sql + "VALUES (?, ?, ?, ?)";

            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            pstmt.setString(1, term);
            pstmt.setInt(2, tf);
            pstmt.setFloat(3, rtf);
            pstmt.setLong(4, id);
            pstmt.executeUpdate();
        } catch (Exception e) {
            Log4Us.fatal ( e);
        } finally {
        dbConnection.release();
        }
    }


/**
 * Inserts attributes for facets. If an attribute already exists for a document, it can be updated.
 */

    public void insertAttribute(String attribute, String value, String url, long docId, String peerId, String email, boolean update) {
        // With update true, the rows for this attribute name and document are deleted first, so
        // the insert replaces the value; with update false, repeated calls add one more row each
        // time. The delete and the insert commit separately, so a failing insert leaves the delete
        // in effect. A failing delete is logged and the insert still runs.
        DBConnectionInterface dbConnection = pool.getConnection("insertFeatures");

        if(update)
        {
            //first delete the old attribute, if it exists
            try {
                    String sq = "DELETE FROM " + DBTableNames.getAttributesTableName()+ " WHERE ATTNAME='"+ escapeSql(attribute)+ "' AND DOCID="+Long.toString(docId);
                    DBPreparedStatementInterface stmt = dbConnection.prepareStatement(sq);
                    System.out.println(sq);
                    stmt.executeUpdate();
                    stmt.commit();
            } catch (Exception e) {
                    Log4Us.fatal ( e);
            }
        }
        try {
                String sql = "INSERT INTO " + DBTableNames.getAttributesTableName();
                sql = sql + "(ATTNAME, ATTVALUE, URL, DOCID, PEERID, EMAIL) ";
                sql = sql + "VALUES (?, ?, ?, ?, ?, ?)";

                DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);  
                pstmt.setString(1, attribute);
                pstmt.setString(2, value);
                pstmt.setString(3, url);
                pstmt.setLong(4, docId);
                pstmt.setString(5, peerId);
                pstmt.setString(6, email);
                System.out.println(sql);
                pstmt.executeUpdate();
                pstmt.commit();
        } catch (Exception e) {
                Log4Us.fatal ( e);
        } finally {
        dbConnection.release();
        }
                           
    }

    /**
     * Widens a document-restricted query. If uris is null or empty, docIds stays null and the
     * plain top-ranked query runs. Otherwise the ids from uris are joined by the ids of the top 10
     * unrestricted hits, stored as Strings, and the final query covers that union. Example: uris
     * {"42"} with top hits 7 and 42 gives {"42", "7"}. A restricted query has no row limit, so
     * maxNumberOfResults is not applied then.
     */
    public MinResultList computeCompleteQuery( HashSet queryTerms, int maxNumberOfResults, CollectionStatistics collectionStatistics, boolean conjunctive, String [] uris ) {
        HashSet docIds = null;
        if (uris!=null && uris.length>0)
        {
            docIds = new HashSet();
            for ( int i=0; i<uris.length;i++)
            {
                docIds.add(uris[i]);
            }
            MinResultList results = computeCompleteQuery (queryTerms, 10, collectionStatistics, conjunctive);
            Iterator iter = results.iterator();
            while ( iter.hasNext())
            {
                MinResultObject minervaResultObject = (MinResultObject) iter.next();
                MinTargetObject minervaTargetObject = (MinTargetObject) minervaResultObject.getTargetObject();
                if (!docIds.contains( minervaTargetObject.getId()+"" ))
                {
                    docIds.add ( minervaTargetObject.getId()+"");
                }
            }

            if ( docIds.size() == 0)
            {
                List list = new ArrayList();
                Iterator it = queryTerms.iterator();
                while (it.hasNext())
                    list.add( it.next());


            }


        }

        return computeCompleteQuery (queryTerms, maxNumberOfResults, collectionStatistics, conjunctive, docIds );
    }


    // returns an array with two variables
    // first is string for the where clause
    // second is an int with the number of groups
    private String[] groupQueryTerms(Object[] termsArray, boolean conjunctive)
    {
        // groups the query terms by value; attribute terms have the form attribute$=#value

        HashMap /* <String, ArrayList> */ queryGroups = new HashMap();

        // attribute-value pairs are grouped under their value (list of attributes),
        // plain keywords are collected in the list stored under "k-e-y-w-o-r-d-s"
        for (int i=0; i<termsArray.length; i++)
        {
            // StringTokenizer treats $, = and # each as a separate delimiter, not as a
            // three-character separator. Example: "title$=#java" yields attrib "title" and value
            // "java", while "java" yields one token, so value equals attrib and the term counts as
            // a plain keyword. Only the first two tokens are used.
            StringTokenizer st = new StringTokenizer( (String)termsArray[i], "$=#");
            String attrib = null;
            String value = null;
            if ( st.hasMoreTokens()) attrib = st.nextToken();
            if ( st.hasMoreElements()) value = st.nextToken();
            else value = attrib;
            if (value!=null && !value.equals( attrib))
            {
                // key-value pair
                ArrayList attribs = (ArrayList) queryGroups.get(value);
                if (attribs==null)
                {
                    attribs = new ArrayList();
                    queryGroups.put(value, attribs);
                }
                attribs.add( attrib);
            }
            else
            // attribute without value means a keyword of the query is given
            {
                // Keywords keep the full original term, not the first token, so the SQL compares
                // with the stored term text.
                value = (String)termsArray[i];
                ArrayList keywords = (ArrayList) queryGroups.get("k-e-y-w-o-r-d-s");
                if (keywords==null)
                {
                    keywords = new ArrayList();
                    queryGroups.put("k-e-y-w-o-r-d-s", keywords);
                }
                keywords.add(value);
            }
        }


        // get the keys and attribute values from the hash map
        int numg = 0;
        Set groups = queryGroups.keySet();
        Iterator git = groups.iterator();

        // groupQueryTerms is only called with conjunctive true in the code shown, so the connector
        // is AND in practice.
        String SQLDL = conjunctive ? "AND" : "OR";
        String keywordclause = "";
        String attribclause = "";

        // iterate through all groups of attribute-value pairs
        // with the same attribute value
        while ( git.hasNext())
        {
            String value = (String)git.next();
            //here the key is in value
            ArrayList attribs = (ArrayList) queryGroups.get(value);

            Iterator ait = attribs.iterator();

            // Every attribute sharing one value forms one alias group. Example for value java with
            // attributes title and subject: (F1.term='title$=#java' OR F1.term='subject$=#java')
            // AND. The substring removes the trailing " OR ", which is four characters.
            if (!value.equals("k-e-y-w-o-r-d-s"))
            {
                String clause = "";
                // Each group, and each keyword, gets its own features alias F1..Fnumg.
                // The caller must list exactly numg aliases in its FROM clause.
                numg++;


                while ( ait.hasNext())
                {
                    // iterate through attribute & value groups
                    String att = (String) ait.next();
                        clause = clause + "F"+ numg + ".term='"+escapeSql(att)+"$=#"+escapeSql(value)+"'"+" OR ";
                }

                clause = "("+clause.substring(0,clause.length()-4) +") " + SQLDL+ " ";
                attribclause += clause;
            }
            else
            // keywords form their own group
            {
                keywordclause = "";
                while ( ait.hasNext())
                {
                    String keyword = (String) ait.next();
                    // Every keyword gets its own alias, joined with the query connector.
                    numg++;
                    // Example for keywords x and y after one attribute group: F2.term='x' AND
                    // F3.term='y' AND.
                    keywordclause = keywordclause + "F"+numg+".term='"+escapeSql(keyword)+"' " + SQLDL + " ";
                }
            }
        }

        String termsString = "";
        if (attribclause.length() > 0) termsString += attribclause;
        if ( keywordclause.length() > 0) termsString += keywordclause;

        // Joins all aliases to the same document and forbids two aliases matching the same term.
        // Tracing numg = 3 appends F3.term!=F2.term AND F3.term!=F1.term AND F3.id=F1.id AND
        // F2.term!=F1.term AND F2.id=F1.id AND. With numg = 1 nothing is added.
        if (conjunctive)
        {
            //connect on same doc only when AND is given
            int i = numg;
            while (i > 1)
            {
                int j = i-1;
                while (j > 0)
                     termsString = termsString + " F"+(i)+".term!=F"+(j--)+".term AND ";
                termsString = termsString + "F"+(i--)+".id=F1.id AND ";
            }
        }

        // cut off the last SQDL
        termsString = termsString.substring(0,termsString.length() - SQLDL.length() - 2);


        // The cut above drops the last connector with its two spaces, so the trailing " AND " (3 +
        // 2 characters) goes away. numg travels as a String and the caller parses it back to an
        // int.
        return new String[] {termsString, String.valueOf(numg)};

    }



    /**
     * Runs at most two passes: a conjunctive query and, if that finds nothing, a disjunctive one.
     * The ranking value agg is the sum of matched feature scores plus the number of matched term
     * rows, so each matched term adds 1 on top of its score. Example: a document matching two
     * terms with scores 0.3 and 0.5 gets agg = 0.8 + 2 = 2.8 and ranks above one matching a single
     * term with score 0.9 (agg 1.9). A non-empty docIDs set restricts the query to those ids and
     * drops the row limit.
     */
    public MinResultList computeCompleteQuery( HashSet queryTerms, int maxNumberOfResults, CollectionStatistics collectionStatistics, boolean conjunctive, HashSet docIDs) {

        DBConnectionInterface dbConnection = pool.getConnection("computeCompleteQuery");

        ResultSet rset = null;

        boolean matthiasVersion = false;
        boolean queryByDocs = false;
        boolean done = false;

        if (docIDs != null && docIDs.size() != 0)
            queryByDocs = true;

        // HashSet order is unspecified, so the order of the OR terms can change between runs.
        // queryTerms must not be empty, because termsArray[0] is read below.
        Object[] termsArray = queryTerms.toArray();

        String conTermsString = null; 
        String disTermsString = null;

        int numgroups = 0;

        HashMap /* <Long, Object[]> */ resultMap = null;
        do {
            if (conjunctive ) {
                String[] infos = groupQueryTerms(termsArray, conjunctive);
                conTermsString = infos[0];
                numgroups = new Integer(infos[1]).intValue();
            }
            // Example for terms a and b: F1.term = 'a' OR F1.term = 'b', built again on every pass
            // so the disjunctive retry has it.
            disTermsString = "F1.term = '" + escapeSql(termsArray[0]) + "' ";
            for (int i = 1; i < termsArray.length; i++)
                disTermsString = disTermsString +
                    " OR F1.term = '" + escapeSql(termsArray[i]) + "' ";
            String docsString = null;
            Object[] docsArray = null;
            if (queryByDocs) {
                docsArray = docIDs.toArray();
                // Ids go through idLiteral; with {"42", "7"} the filter reads F1.id = '42' OR
                // F1.id = '7'.
                docsString = "F1.id = " + idLiteral(docsArray[0]) + " ";
                for (int i = 1; i < docsArray.length; i++)
                    docsString = docsString +
                        " OR F1.id = " + idLiteral(docsArray[i]) + " ";
            }

            // The query nests three inline views: scoring grouped by F1.id, then ordering and
            // limiting via closeCompleteQuery, then a join with the document table aliased D. The
            // URI column is selected only when uriflag is set.
            String query;
            // retrieve document URI only when the index is set for it
            if (uriflag)
                query = "SELECT A.docid, A.agg, D.url, D.title , D.lastmod, D.uri FROM (";
            else
                query = "SELECT A.docid, A.agg, D.url, D.title , D.lastmod FROM (";
            query = query +
                "SELECT docid, agg FROM ( SELECT docid, agg FROM ( SELECT F1.id as docid, ";

            if (conjunctive ) {

                // Example for numgroups = 2:
                // (sum(F2.score+F1.score)+count(F2.term)+count(F1.term)) AS agg, so each alias
                // adds its score and its row count to the value.
                int i = numgroups;
                String sum = "sum(";
                String cnt = "";
                while (i > 1) {
                    sum = sum + "F"+i+".score+";
                    cnt = cnt + "+count(F"+(i--)+".term)";
                }
                sum = sum + "F1.score)";
                cnt = cnt + "+count(F1.term)";

                query = query + "(" +sum+cnt+") AS agg ";
            }
            else
                query = query +
                    "(sum(F1.score)+count(F1.term)) AS agg ";

            query =  query + "FROM ";

            // Lists the features table once per alias, from the highest number down: F2, F1 for
            // two groups. The loop stops at i = 1, and the last entry is F1.
            if (conjunctive) {
                int i = numgroups;
                while (i > 1) {
                    query = query + DBTableNames.getFeaturesTableName() + " F"+(i--)+", ";
                }
                query = query + DBTableNames.getFeaturesTableName() + " F"+(i--)+" ";
            }
            else
                query = query + DBTableNames.getFeaturesTableName() + " F1 ";
            query = query + "WHERE (" + ((conjunctive) ? conTermsString : disTermsString) + ") ";
            // Grouping by F1.id is enough because the conjunctive join ties every other alias to
            // F1.id.
            query = query + ((queryByDocs) ? " AND (" + docsString + ") " : " ") + "GROUP BY F1.id ";

            // Closes the inline views and starts the join with the document table. The outer ORDER
            // BY keeps the best agg first after the join.
            query = query + closeCompleteQuery(queryByDocs, maxNumberOfResults) + DBTableNames.getDocumentTableName() + " D " +
                    "WHERE docid = D.id  " +
                    "ORDER BY A.agg DESC";


            if (!conjunctive && matthiasVersion) {
                throw(new UnsupportedOperationException());
            }

            // keeps the order of the query, best score first
            resultMap = new LinkedHashMap /* <Long, Object[]> */();

            // Any exception ends the loop and leaves resultMap empty, so the caller gets an empty
            // result list rather than an exception.
            try {
                System.out.println(query);

                DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);

                rset = pstmt.executeQuery();

                while (rset.next()) {
                    MinTargetObject qro = new MinTargetObject();
                    qro.setUrl(rset.getString( "url" ));
                    if (uriflag)
                        qro.setObjectId(rset.getString("uri"));
                    qro.setLastMod( rset.getDate("lastmod"));
                    qro.setTitle( rset.getString("title"));
                    Long docID = new Long( rset.getLong( "docid") );
                    qro.setId(docID);

                    // One aggregated score per result, matching the single "text" feature group
                    // built below.
                    float[] scores = new float[1];
                    scores[0] = rset.getFloat( "agg"); // aggregated score
                    MinResultObject ro = new MinResultObject ( qro, scores);
                    Object[] oa = new Object[2];
                    oa[0] = docID;
                    oa[1] = ro;
                    resultMap.put( docID, oa);

                }
                // An empty conjunctive result switches to disjunctive and loops again; any other
                // result ends the loop.
                if (resultMap.size() == 0 && conjunctive) {
                    System.out.println("No Results for conjunctive query -> now disconjunctive:");
                    conjunctive = false;
                } else
                    done = true;
            } catch (Exception e) {
                done = true;
                System.out.println("[DBOracleAccess] query = "+query);
                System.out.println("[DBOracleAccess] user = "+pool.getSettings().getP2pUserName());
                e.printStackTrace();
                Log4Us.fatal (e);
            } finally {
                try {
                    rset.close();
                } catch (Exception e) {
                    Log4Us.fatal(e);
                }
            }
        } while ( !done );
        // Released after the loop, because both passes share the one connection.
        dbConnection.release();

        // Copies the set into a List for getCollectionTermStatistics, which builds the quoted IN
        // list for the statistics query.
        List list = new ArrayList();
        Iterator it = queryTerms.iterator();
        while (it.hasNext())
            list.add(it.next());

        // collection term statistics for the query terms from the statistics table
        List collectionTermStatistics = getCollectionTermStatistics(list);

        MinFeatureGroup[] minervaFeatureGroups = new MinFeatureGroup[1];
        minervaFeatureGroups[0] = new MinFeatureGroup("text");

        MinResultList resultList = new MinResultList( minervaFeatureGroups, null, null);
        resultList.setCollectionStatistics ( collectionStatistics);
        resultList.setCollectionTermStatisticsList ( collectionTermStatistics);

        // resultMap is a LinkedHashMap, so the results stay in agg order, best first. Each result
        // costs one more query through getAllKeywordStatistics, for the TF and RTF of the query
        // terms in that document.
        Iterator iter = resultMap.keySet().iterator();
        while (iter.hasNext()) {
            Long docId = (Long)iter.next();

            MinResultObject resultObject = (MinResultObject) ((Object[])resultMap.get(docId))[1];
            List keywordStatisticsListTmp = getAllKeywordStatistics( docId.longValue(), queryTerms );
            ((MinTargetObject) resultObject.getTargetObject()).setKeywordStatistics( keywordStatisticsListTmp);

            if (resultObject != null){
                resultList.add( resultObject);
            }
        }
        return resultList;
    }

    /*
    ** complete means multikeyword query which is conjunctive in this case
    */
    public MinResultList computeCompleteQuery( HashSet terms, int maxNumberOfResults, CollectionStatistics collectionStatistics, boolean conjunctive) {
        // A null document set means an unrestricted search limited to maxNumberOfResults rows.
        return computeCompleteQuery(terms, maxNumberOfResults, collectionStatistics, conjunctive, (HashSet) null );
    }


    /*
    ** complete query restricted to the given list of document ids
    */
    public MinResultList computeCompleteQuery3( HashSet terms, int maxNumberOfResults, CollectionStatistics collectionStatistics, boolean conjunctive, List docIdList) {

        // Scores with a single features alias and, when conjunctive, keeps only documents with as
        // many matched feature rows as there are terms. The ranked rows are then filtered by
        // docIdList through bind variables. The rownum limit applies before that filter, so a
        // listed document appears only if it is among the top maxNumberOfResults overall. The
        // title column carries the document id, and results come from a HashMap, so their order is
        // unspecified.
        Object[] termArray = terms.toArray();

        DBConnectionInterface dbConnection = pool.getConnection("computeCompleteQuery");

        String query = null;
        ResultSet rset = null;
        HashMap /*<Long, Object[]> */resultMap = new HashMap();
        String termString = "F.term = '" + escapeSql(termArray[0]) + "' ";
        for (int i = 1; i < termArray.length; i++)
            termString = termString +
                " OR F.term = '" + escapeSql(termArray[i]) + "' ";

        // A local flag that shadows the field, re-probed on every call with the same rule: no
        // SQLException means the URI column is read.
        boolean uriflag = false;
        try {
            String querys = uriProbe();
            DBStatementInterface dbs = dbConnection.getStatement();
            dbs.execute(querys);
            ResultSet probeSet = dbs.getResultSet();
            probeSet.next();
            uriflag = true;//first open works
            probeSet.close();
        } catch (SQLException sqle) {
            uriflag = false;
        }

        // retrieve document URI only when the index is set for it
        if (uriflag)
            query = "SELECT A.docid, A.agg, D.url, A.docid as title , D.lastmod, D.uri FROM (";
        else
            query = "SELECT A.docid, A.agg, D.url, A.docid as title , D.lastmod FROM (";

        query = query +
            "SELECT docid, agg FROM ( SELECT docid, agg FROM ( " +
            "SELECT F.id as docid, (sum(F.score)+count(term)) AS agg " +
            "FROM "+ DBTableNames.getFeaturesTableName() + " F " +
            "WHERE " + termString + "GROUP BY F.id ";

        // Example with 3 terms: HAVING count(*) = 3 keeps documents with three matching rows,
        // which means all three terms when each document has at most one row per term.
        if (conjunctive)
            query = query +
                "HAVING count(*) = "+termArray.length;

        query = query + closeCompleteQuery(false, maxNumberOfResults) + DBTableNames.getDocumentTableName() + " D " +
            "WHERE docid = D.id  " +
            "ORDER BY A.agg DESC";


        // One placeholder per listed id; with 3 ids the text is Z.docid IN (?, ?, ?). The elements
        // of docIdList must be Strings, because they are bound with setString, and an empty list
        // leaves the single placeholder unbound.
        String conditionalString = "Z.docid IN (?";
        for (int i = 1; i < docIdList.size(); i++)
            conditionalString += ", ?";
        conditionalString += ") ";
        String sql = "SELECT Z.docid, Z.agg, Z.url, Z.title , Z.lastmod" + (uriflag ? ", Z.uri" : "") + " FROM ( " +query
            + " ) Z "
            + " WHERE " + conditionalString
            + " ORDER BY Z.docid"
            ;

        try {
            System.out.println(sql);

            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
            for (int i = 0; i < docIdList.size(); i++)
                pstmt.setString(i + 1, (String)docIdList.get(i));
            rset = pstmt.executeQuery();
            while (rset.next()) {
                MinTargetObject qro = new MinTargetObject();
                qro.setUrl(rset.getString( "url" ));
                if (uriflag)
                qro.setObjectId(rset.getString("uri"));
                qro.setLastMod( rset.getDate("lastmod"));
                qro.setTitle( rset.getString("title"));
                Long docID = new Long( rset.getLong( "docid") );
                qro.setId(docID);
                float[] scores = new float[1];
                scores[0] = rset.getFloat( "agg"); // aggregated score
                MinResultObject ro = new MinResultObject ( qro, scores);

                Object[] oa = new Object[2];
                oa[0] = docID;
                oa[1] = ro;
                resultMap.put( docID, oa);

            }
        } catch (Exception e) {
            System.out.println("[DBOracleAccess] query = "+sql);
            System.out.println("[DBOracleAccess] user = "+pool.getSettings().getP2pUserName());
            e.printStackTrace();
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }


        List list = new ArrayList();
        Iterator it = terms.iterator();
        while (it.hasNext())
            list.add(it.next());

        // collection term statistics for the query terms from the statistics table
        List collectionTermStatistics = getCollectionTermStatistics(list);

        MinFeatureGroup[] minervaFeatureGroups = new MinFeatureGroup[1];
        minervaFeatureGroups[0] = new MinFeatureGroup("text");

        MinResultList resultList = new MinResultList( minervaFeatureGroups, null, null);
        resultList.setCollectionStatistics ( collectionStatistics);
        resultList.setCollectionTermStatisticsList ( collectionTermStatistics);

        Iterator iter = resultMap.keySet().iterator();
        while (iter.hasNext()) {
            Long docId = (Long)iter.next();

            MinResultObject resultObject = (MinResultObject) ((Object[])resultMap.get(docId))[1];


            // get keyword statistics for all terms in one step instead of getting it per term (relatively time consuming)

            List keywordStatisticsListTmp = getAllKeywordStatistics( docId.longValue(), terms );
            ((MinTargetObject) resultObject.getTargetObject()).setKeywordStatistics( keywordStatisticsListTmp);

            if (resultObject != null){
                resultList.add( resultObject);
            }

        }

        return resultList;
    }

    /**
     * returns all document ids which are intersections from the given set of
     * terms - this function is useful to determine documents for query by
     * example
     *
     * @param   termHash                set of query terms
     *
     * @return  the ids of the documents containing all given terms
     */
    public HashSet getDocIDs(HashSet termHash) {
        // Returns documents containing every given term. Example: terms {a, b} give WHERE TERM IN
        // ('a', 'b') GROUP BY id having count(term)=2. This counts feature rows, so it equals "all
        // terms" when each document has one row per term. The set must not be empty, since
        // termArray[0] is read.
        Object[] termArray = termHash.toArray();

        HashSet docIDs = new HashSet();
        DBConnectionInterface dbConnection = pool.getConnection("getDocIDs");
        ResultSet rset = null;
        String termString = "('" + escapeSql(termArray[0]) + "'";
        for (int i = 1; i < termArray.length; i++)
            termString = termString + ", '" + escapeSql(termArray[i]) + "'";
        termString = termString + ")";

        String query = "SELECT distinct ID from " + DBTableNames.getFeaturesTableName() +
            " ";
        query = query +
            "WHERE TERM IN " + termString + " GROUP BY id having count(term)=" +termArray.length;
        try {
            System.out.println("getDocIDs -> " + query );


            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                Long docID = new Long(rset.getLong("ID"));
                docIDs.add(docID);
            }

        } catch (SQLException e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return docIDs;
    }

    /**
     * @param terms - List of Strings
     * @return - a list of CollectionTermStatistics with the stats for the given terms
     */
    public List getCollectionTermStatistics(List terms) {
        // Reads the ResultSet from getStatistics(List) row by row into CollectionTermStatistics,
        // in HASH order, and closes it afterwards. Terms with no statistics row are simply missing
        // from the result. The constructor takes the sum of document lengths before sumOfTF, the
        // reverse of the order the columns are read in.
        ResultSet rset = null;
        List list = new ArrayList();
        try {
            rset = getStatistics(terms);
            while (rset.next()) {
                String term = rset.getString( "TERM");
                int maxTF =  rset.getInt( "MAXTF");
                double maxRTF =  rset.getDouble( "MAXRTF");
                int df = rset.getInt( "DF");
                int sumOfTF = rset.getInt( "SUMOFTF");
                int sumOfDocumentLengths = rset.getInt( "sumOfDocumentLengths");
                list.add( new CollectionTermStatistics( term, maxTF, maxRTF, df, sumOfDocumentLengths, sumOfTF));
            }
        } catch (SQLException e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }

        }
        return list;
    }

    /**
     * creates the attribute table if it does not exist yet
     */
    public void setAttributeTable()
    {
        // Creates the attributes table only when prepareTableLookup finds no row for it, so
        // repeated calls keep existing data. Any exception is printed and the connection is still
        // released.
        DBConnectionInterface dbConnection = pool.getConnection("getCollectionStatistics");
        boolean create = false;
        try
        {
            System.out.println("Checking for "+DBTableNames.getAttributesTableName() );
            DBPreparedStatementInterface lookstmt = prepareTableLookup(dbConnection, DBTableNames.getAttributesTableName());
            ResultSet Lset = lookstmt.executeQuery();
            if(Lset.next())
            {
                    String pname = Lset.getString( 1);
                    System.out.println(pname  +" is found.");
            }
            else
            {
                String sql = "CREATE TABLE " + DBTableNames.getAttributesTableName()+" (" +
                                        "ATTNAME VARCHAR2(255) NOT NULL, " +
                                        "ATTVALUE VARCHAR2(255) NOT NULL, " +
                                        "URL VARCHAR2(3000) NOT NULL, " +
                                        "DOCID NUMBER NOT NULL, " +
                                        "PEERID VARCHAR2(30) NOT NULL, " +
                                        "EMAIL VARCHAR2(255) NOT NULL)";

                DBStatementInterface stmt = dbConnection.getStatement();
                stmt.execute(ddl(sql));
                Log4Us.info("[getCollectionStatistics] Creating table: " + DBTableNames.getAttributesTableName());

                stmt.commit();
            }

        }
        catch(Exception e)
        {e.printStackTrace();}
        finally
        {
            dbConnection.release();
        }
       
    }


    /**
     * The probe for a URI column in the document table.
     */
    protected String uriProbe() {
        // Used only for whether it raises an SQLException; rownum < 10 keeps the probe to at most
        // 9 rows.
        return "SELECT URI from " + DBTableNames.getDocumentTableName() + " where rownum < 10";
    }

    /**
     * A document id as it is compared with an ID column.
     */
    protected String idLiteral(Object id) {
        // Example: 42 becomes '42'. Subclasses can override this to write ids without quotes for
        // ID columns that need it.
        return "'" + escapeSql(id) + "'";
    }

    /**
     * Closes the inline views of a complete query up to the document table: a query restricted to
     * documents has no row limit, any other keeps its best maxNumberOfResults rows.
     */
    protected String closeCompleteQuery(boolean queryByDocs, int maxNumberOfResults) {
        // The builders open three parentheses before the scoring select. Without a document
        // restriction, " ORDER BY agg DESC)" closes the innermost view, " WHERE rownum <=N )"
        // limits the sorted rows, and ")" closes the outer view before " A, " and the document
        // table. Example: N = 10 keeps the ten best agg values. A document-restricted query just
        // closes all three.
        if (queryByDocs)
            return "))) A, ";
        return " ORDER BY agg DESC) WHERE rownum <=" + maxNumberOfResults + " )) A, ";
    }

    /**
     * Gives the statement that creates a table in the column types of this database.
     */
    protected String ddl(String sql) {
        // Identity here; a subclass overrides it to translate column types when tables are
        // created.
        return sql;
    }

    /**
     * Prepares a query that returns a row when the table exists.
     */
    protected DBPreparedStatementInterface prepareTableLookup(DBConnectionInterface dbConnection, String table) throws SQLException {
        // The table name is compared as given inside quotes, so its case must match the name
        // stored in the catalog view.
        String lookup = "SELECT distinct table_name FROM all_tab_cols where table_name='"+ table+"'";
        return dbConnection.prepareStatement( lookup);
    }

    /**
     * @return a collection statistics object containing the stats for the whole index
     */
    public CollectionStatistics getCollectionStatistics() {
        // First checks the precomputed table with count(*): an SQLException means it is missing.
        // Then the table is created and filled with one row of five whole-index numbers. The row
        // is read back into a CollectionStatistics object. If the table exists but has no row,
        // count(*) still returns a row, so nothing is inserted; the read then fails to find data
        // and drops the table so the next call rebuilds it. The result is null whenever no row
        // could be read.
        DBConnectionInterface dbConnection = pool.getConnection("getCollectionStatistics");

        CollectionStatistics ret = null;
        String sql2 = null;

        boolean create = false;
        try
        {
            String lookup = "SELECT count(*) FROM " + DBTableNames.getPrecomputedStatisticsTableName();
            System.out.println("Checking for "+DBTableNames.getPrecomputedStatisticsTableName() );
            DBPreparedStatementInterface lookstmt = null;
            ResultSet Lset = null;
            boolean f = false;
            try
            {
                lookstmt = dbConnection.prepareStatement( lookup);
                Lset  = lookstmt.executeQuery();
                if(Lset.next())
                {
                        String pname = Lset.getString( 1);
                        System.out.println(pname  +" is found.");
                        f = true;
                    }
                Lset.close();
            }
            catch(SQLException sqle) //table does not exist
            {
                    System.out.println(DBTableNames.getPrecomputedStatisticsTableName() +" is not found.");
                    String description = "maxDF Number,"+
                    "sumOfDFForAllTerms Number,"+
                    "distinct_terms Number,"+
                    "collectionSize Number,"+
                    "numberOfDocs number";
                    String sql = "CREATE TABLE " + DBTableNames.getPrecomputedStatisticsTableName() + " (" + description + ")";

                    System.out.println("DBOracleAccess_CollectionStatistic : " + sql);
                    DBStatementInterface stmt = dbConnection.getStatement();
                    stmt.execute(ddl(sql));
                    Log4Us.info("[getCollectionStatistics] Creating table: " + DBTableNames.getPrecomputedStatisticsTableName());
                    stmt.commit();

                    // maxDF and sumOfDFForAllTerms aggregate the DF column; distinct_terms is the
                    // number of statistics rows, one per term.
                    sql = "SELECT max(DF) as maxDF, sum(DF) as sumOfDFForAllTerms, count(*) as " +
                    "distinct_terms FROM " +
                    DBTableNames.getStatisticsTableName();
                    DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
                    ResultSet rsetS =  pstmt.executeQuery();
                    pstmt.commit();
                    // collectionSize is the total TF over all feature rows, the number of term
                    // occurrences in the whole index.
                    sql = "SELECT sum(TF) as collectionSize FROM " + DBTableNames.getFeaturesTableName();
                    pstmt = dbConnection.prepareStatement(sql);
                    ResultSet rsetF = pstmt.executeQuery();
                    pstmt.commit();
                    sql = "SELECT count(*) as numberOfDocs  FROM " + DBTableNames.getDocumentTableName();
                    pstmt = dbConnection.prepareStatement(sql);
                    ResultSet rsetD = pstmt.executeQuery();
                    pstmt.commit();

                    // The row is inserted only when all three aggregate queries returned a row;
                    // the values are written into the SQL as long numbers.
                    if(rsetS.next() && rsetF.next() && rsetD.next()){
                        sql = "INSERT INTO " + DBTableNames.getPrecomputedStatisticsTableName()+
                                "(collectionSize, maxDF, numberOfDocs, sumOfDFForAllTerms, distinct_terms) " +
                                "VALUES (" +
                                (rsetF.getLong("collectionSize"))+","+
                                (rsetS.getLong("maxDF"))+","+
                                (rsetD.getLong("numberOfDocs"))+","+
                                (rsetS.getLong("sumOfDFForAllTerms"))+","+
                                (rsetS.getLong("distinct_terms"))+")";
                                sql2 = sql;

                                create = true;
                                stmt.execute(sql);
                                stmt.commit();
                                pstmt.commit();

                                rsetD.close();
                                rsetF.close();
                                rsetS.close();
                    }
                    else{
                        Log4Us.fatal("[getCollectionStatistics()] Cannot insert into precomputed statistics table: No data returned from previous statement");
                    }
            }
            if (lookstmt != null) lookstmt.commit();

        }
        catch(Exception e)
        {e.printStackTrace(); Log4Us.fatal(e);}

        System.out.print ("Reading " + DBTableNames.getPrecomputedStatisticsTableName() + ".....");
        String sql = "SELECT * FROM " + DBTableNames.getPrecomputedStatisticsTableName();
        try {
            DBPreparedStatementInterface pstmt = null;
            ResultSet rset = null;
            pstmt = dbConnection.prepareStatement(sql);
            rset = pstmt.executeQuery();
            // Only the first row is read, so the table is expected to hold exactly the one row
            // inserted above.
            if (rset.next()) {
                    ret = new CollectionStatistics(
                            rset.getLong("collectionSize"),
                            rset.getLong("maxDF"),
                            rset.getLong("numberOfDocs"),
                            rset.getLong("sumOfDFForAllTerms"),
                            rset.getLong("distinct_terms"));
                    System.out.println("done");
            }
            else
            {

                System.out.println("ERROR Reading p2p_precomp");
                rset.close();
                try{
                    DBPreparedStatementInterface dpst = dbConnection.prepareStatement("Drop table "+DBTableNames.getPrecomputedStatisticsTableName());
                    dpst.execute();
                    dpst.commit();
                }
                catch(SQLException sqle)
                { sqle.printStackTrace();}

                Log4Us.fatal("[getCollectionStatistics] Error when reading from precomputed statistics table");
            }
            rset.close();
            pstmt.commit();
            }
        catch(SQLException e)
        {
            e.printStackTrace();
            Log4Us.fatal("[getCollectionStatistics] Couldn't read Statistics from precomputed table" + e);
        }

        dbConnection.release();

        if (ret == null)
        {
            System.out.println("DBOracleAccess -> collectionStatistics is null");
        }
        return ret;
    }

    /*
    ** builds the result object for a document, scored by TF-IDF over the given terms
    */
    public MinResultObject getQueryResult(long docID, List collectionTermStatistics, CollectionStatistics collstat ) {
        // Scores one document as the sum of TF-IDF over the given terms. A term the document lacks
        // yields null keyword statistics, adds nothing to the score and is left out of the list.
        // It costs one query for the document info plus one per term, and returns null when
        // getDocumentInfos finds no row.
        MinTargetObject resultObject = getDocumentInfos(docID);
        if (resultObject == null) {
            return null;
        }

        List keywordStatisticsList = new LinkedList();
        Iterator iter = collectionTermStatistics.iterator();
        float score = 0f;
        while (iter.hasNext()) {
            CollectionTermStatistics o = (CollectionTermStatistics)iter.next();
            KeywordStatistics keywordStatistics = getKeywordStatistics(docID, o.getTerm());
            if (keywordStatistics != null) {
                score += TFIDF.computeTFIDF (keywordStatistics, collstat, o);
                keywordStatisticsList.add( keywordStatistics);
            }
        }
        resultObject.setKeywordStatistics( keywordStatisticsList);
        float[] scores = new float[1];
        scores[0] = score;
        MinResultObject minervaResultObject = new MinResultObject ( resultObject, scores);
        return minervaResultObject;
    }

    /**
     * Joins the document table with ARCHIVEFILES and takes the title from ARCHIVEFILES, so a
     * document without an archive row gives null. The URI probe runs again on every call.
     */
    public MinTargetObject getDocumentInfos(long docID) {
        MinTargetObject resultObject = null;

        DBConnectionInterface dbConnection = pool.getConnection("getDocumentInfos");
        ResultSet rset = null;
        String query = "";
        boolean uriflag = false;
        try {
            String querys = uriProbe();
            DBStatementInterface dbs = dbConnection.getStatement();
            dbs.execute(querys);
            ResultSet probeSet = dbs.getResultSet();
            probeSet.next();
            uriflag = true;//first open works
                
            probeSet.close();
        } catch (SQLException sqle) {
            uriflag = false;
        }

        // retrieve document URI only when the index is set for it
            if (uriflag)
            query = "SELECT D.URL, A.TITLE, D.LASTMOD, D.URI ";
            else
            query = "SELECT D.URL, A.TITLE, D.LASTMOD ";

        query = query +
            "FROM " + DBTableNames.getDocumentTableName() + " D , ARCHIVEFILES A ";
        query = query + " WHERE D.ID = ? AND D.ID = A.ID ";
        Log4Us.debug("" + docID);
        try {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            pstmt.setLong(1, docID);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                resultObject = new MinTargetObject();
                resultObject.setUrl(rset.getString("URL"));
                if (uriflag)
                    resultObject.setObjectId(rset.getString("URI"));
                resultObject.setTitle(rset.getString("TITLE"));
                resultObject.setLastMod(rset.getDate("LASTMOD"));
                resultObject.setId(docID);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return resultObject;
    }

    public KeywordStatistics getKeywordStatistics(long docID, String term) {
        KeywordStatistics keywordStatistics = null;
        DBConnectionInterface dbConnection = pool.getConnection("getKeywordStatistics");
        ResultSet rset = null;
        // Returns TF and RTF from the first matching row for this term and document, or null when
        // the document has no such term or the query fails.
        String query = "SELECT F.TF, F.RTF ";
        query += "FROM " + DBTableNames.getFeaturesTableName() + " F ";
        query += "WHERE F.TERM = ? AND F.ID = ? ";

        try {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            pstmt.setString(1, term);
            pstmt.setLong(2, docID);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                keywordStatistics = new KeywordStatistics(term, rset.getInt("TF"), rset.getDouble("RTF"));
            }
        } catch (SQLException e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return keywordStatistics;
    }

    /**
     * Fetches TF and RTF for all given terms in one query instead of one per term. Terms the
     * document lacks are omitted. With an empty set, termString stays null and the clause becomes
     * IN (null), which matches no rows, so an empty list comes back.
     */
    public List getAllKeywordStatistics(long docID, HashSet terms) {
        DBConnectionInterface dbConnection = pool.getConnection("getAllKeywordStatistics");
        ResultSet rset = null;

        Object[] termArrayTmp = terms.toArray();
        String[] termArray = new String[termArrayTmp.length];
        String termString = null;

        for (int i=0; i<termArrayTmp.length; i++) {
            termArray[i] = (String)termArrayTmp[i];

            if (i == 0)
                termString = "'"+escapeSql(termArray[i])+"'";
            else
                termString += ", '"+escapeSql(termArray[i])+"'";
        }

        String query = "SELECT f.term, F.TF, F.RTF ";
        query += "FROM " + DBTableNames.getFeaturesTableName() + " F ";
        query += "WHERE F.TERM IN " + "("+termString+") AND F.ID = ? ";


        ArrayList keywordStatisticsList = new ArrayList();

        try {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            pstmt.setLong(1, docID);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                keywordStatisticsList.add(new KeywordStatistics(rset.getString("term"), rset.getInt("TF"), rset.getDouble("RTF")) );
	    }
        } catch (SQLException e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return keywordStatisticsList;
    }



    /*
      * returns term/tf for a list of Documents
      */

    public Map getFeaturesForDocs(List docs) {

        // Maps each document id, read as a String, to a map of term to TF stored as Double. An
        // empty docs list writes -1 so the IN list stays valid. The result is null if the query
        // fails before the map is created.
        Iterator it = docs.iterator();
        String s = "";
        ResultSet rset = null;
        HashMap map = null;


        if (it.hasNext()) {
            s = idLiteral((Long) it.next());
        } else
            s = "-1";

        while (it.hasNext()) {
            s = s + ", " + idLiteral((Long) it.next()) + " ";
        }


        DBConnectionInterface dbConnection = pool.getConnection("computeStatisticsForDocs");


        try {
            String sql = "SELECT S.TERM, S.ID, S.TF ";
            sql = sql + "FROM P2P_FEATURES S WHERE S.ID IN (" + s + ")";

            DBPreparedStatementInterface stmt = dbConnection.prepareStatement(sql);
            rset = stmt.executeQuery();
            map = new HashMap();
            while (rset.next()) {
                String docID = rset.getString(2);
                Map termsmap;
                if (map.containsKey(docID)) {
                    termsmap = (Map) map.get(docID);
                } else {
                    termsmap = new HashMap();
                    map.put(docID, termsmap);
                }
                termsmap.put(rset.getString(1), new Double(rset.getLong(3)));
            }
            return map;
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return map;
    }

    /*
      * returns docs and doclengths
      */

    public Map getLengthsForDocs(List docs) {

        // Maps each document id, as a String, to its length: the sum of its TFs, parsed from the
        // string form into a Double. Example: TFs 3 and 2 give 5.0. Documents with no feature rows
        // get no entry.
        Iterator it = docs.iterator();
        String s = "";
        ResultSet rset = null;
        HashMap map = null;


        if (it.hasNext()) {
            s = idLiteral((Long) it.next());
        } else
            s = "-1";

        while (it.hasNext()) {
            s = s + ", " + idLiteral((Long) it.next()) + " ";
        }


        DBConnectionInterface dbConnection = pool.getConnection("computeStatisticsForDocs");


        try {
            String sql = "SELECT S.ID, SUM(S.TF) AS LENGTH";
            sql = sql + " FROM P2P_FEATURES S WHERE S.ID IN (" + s + ") GROUP BY  S.ID";

            DBPreparedStatementInterface stmt = dbConnection.prepareStatement(sql);
            rset = stmt.executeQuery();
            map = new HashMap();
            while (rset.next()) {
                map.put(rset.getString(1), new Double(rset.getString(2)));
            }
            return map;
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return map;
    }


    /*
      * computes the statistics for sampling: term, SumOfTF, overall SumOfTF, RDF, DF
      */

    public List computeStatisticsForDocs(List docs) {
        // Each element is an Object[] of {term, SUMOFTF over the given documents (Long),
        // statistics SUMOFTF (Long), RDF (Double), statistics DF (Double)}, an order that differs
        // from the SELECT order. RDF counts how many of the given documents hold the term. The MAX
        // calls turn the joined per-term statistics columns into values the GROUP BY accepts.
        // Tables are the fixed P2P_FEATURES and P2P_STATISTICS.
        Iterator it = docs.iterator();
        String s = "";
        ResultSet rset = null;



        if (it.hasNext()) {
            s = idLiteral((Long) it.next());
        } else
            s = "-1";

        while (it.hasNext()) {
            s = s + ", " + idLiteral((Long) it.next()) + " ";
        }

        DBConnectionInterface dbConnection = pool.getConnection("computeStatisticsForDocs");

        LinkedList list = new LinkedList();
        try {
            String sql = "SELECT S.TERM, ";
            sql = sql + "count(distinct(S.ID)) AS RDF, sum(tf) as SUMOFTF, MAX(ST.SUMOFTF) as OVERALLSUMOFTF, MAX(ST.DF) AS DF ";
            sql = sql + "FROM P2P_FEATURES S, P2P_STATISTICS ST WHERE S.ID IN (" + s + ") AND S.TERM = ST.TERM GROUP BY S.TERM";

            DBPreparedStatementInterface stmt = dbConnection.prepareStatement(sql);
            rset = stmt.executeQuery();
            while (rset.next()) {
                list.add(new Object[]{rset.getString(1), new Long(rset.getLong(3)), new Long(rset.getLong(4)),
                                      new Double(rset.getString(2)), new Double(rset.getString(5))
                                     });
            }
            Log4Us.debug("Statistics computed");
            return list;
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return list;
    }

    /**
     * returns the topk results for a term (key)
     * returns a List of Object[]{docid(Long),score(double)}
     */
    public List getTopK(String term, int k) {
        DBConnectionInterface dbConnection = pool.getConnection("getTopK");
        ResultSet rset = null;

        // The database sorts all of the term's rows, but the loop reads only the first k, each as
        // {Long id, Double score}; k of 0 or less returns an empty list.
        String query = "SELECT ID, SCORE ";
        query += "FROM " + DBTableNames.getFeaturesTableName();
        query += " WHERE term = ?";
        query += " ORDER BY SCORE DESC";
        List result = new ArrayList();

        try {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            pstmt.setString(1, term);

            rset = pstmt.executeQuery();
            for (int i = 0; i < k && rset.next(); i++) {
                result.add(new Object[]{new Long(rset.getLong(1)), new Double(rset.getDouble(2))});
            }
        } catch (SQLException e) {

            e.printStackTrace();
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return result;
    }

   public String checkAttValue(String attribute, long docid)
   {
            // Returns the value of the last matching row, or an empty string when there is none or
            // the query fails. The attribute name has its quotes doubled before it goes into the
            // SQL.
            String sql  = "SELECT ATTVALUE FROM " + DBTableNames.getAttributesTableName()+ " WHERE ATTNAME='"+ escapeSql(attribute)+ "' AND DOCID="+Long.toString(docid);
       ResultSet rset = null;


        DBConnectionInterface dbConnection = pool.getConnection("computeStatisticsForDocs");
        String attValue = "";
        try {
            DBPreparedStatementInterface stmt = dbConnection.prepareStatement(sql);
            System.out.println(sql);
            rset = stmt.executeQuery();
            while (rset.next()) {
                attValue = rset.getString("ATTVALUE");            }
            return attValue;
        } catch (Exception e) {
            Log4Us.fatal (e);
        } finally {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }
            dbConnection.release();
        }
        return attValue;
    }

   /**
    * returns source of website
    */

    public String getSource(long docid)
   {
                   // Reads the SOURCE BLOB of the ARCHIVEFILES row with this id one byte at a time
                   // into a buffer. When no row exists, or an exception occurs, the fixed HTML
                   // notice set below is returned.
                   DBConnectionInterface dbConnection = pool.getConnection("getSource");
       ResultSet rset = null;
        String query = "SELECT SOURCE ";
        query += "FROM ARCHIVEFILES";
        query += " WHERE  id = ?";
        String result="<HTML><h1>sorry, empty page</h1></HTML>";

        try
        {
            DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(query);
            pstmt.setLong(1, docid);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                Blob blob = rset.getBlob("SOURCE");
                InputStream in = blob.getBinaryStream();
                // The first byte is read before the loop, so an empty BLOB skips the loop and
                // gives an empty string, not the notice.
                int i = in.read();
                // the bytes are decoded together with the platform default charset, so a
                // character of several bytes stays whole
                java.io.ByteArrayOutputStream s = new java.io.ByteArrayOutputStream();
                while (i != -1) {
                    s.write(i);
                    i = in.read();
                }
                 result= s.toString();
            }
        }
        catch(Exception e)
        {e.printStackTrace();
        Log4Us.fatal (e);
        }

        finally
        {
            try {
                rset.close();
            } catch (Exception e) {
                Log4Us.fatal(e);
            }

            dbConnection.release();

        }
        return result;






   }


/**
 * gives the total doc list back
 */
public List getDocList()
{
	// Returns the document ids in ascending order as autoboxed Long values; on an exception the
	// ids read so far are returned.
	List docList = new ArrayList();
	String sql = "SELECT DISTINCT D.ID FROM " + DBTableNames.getDocumentTableName()+ " D ORDER BY D.ID";
	ResultSet rset = null;
	DBConnectionInterface dbConnection = pool.getConnection("getAttributes");

	try {
		DBPreparedStatementInterface pstmt = dbConnection.prepareStatement(sql);
		rset = pstmt.executeQuery();
		while (rset.next()) {
			Long docID = rset.getLong("ID");
			docList.add(docID);
		}
		return docList;
	} catch (Exception e) {
		Log4Us.fatal ( e);
	} finally {
		dbConnection.release();
	}

	return docList;
}



}
