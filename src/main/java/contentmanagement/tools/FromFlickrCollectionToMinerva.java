package contentmanagement.tools;

import contentmanagement.db.DBAccess;
import contentmanagement.db.DBAccessInterface;
import contentmanagement.db.DBConnectionInterface;
import contentmanagement.db.DBPreparedStatementInterface;
import contentmanagement.db.DBSettings;
import contentmanagement.db.DBStatementInterface;
import contentmanagement.db.DBTableNames;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Reads Flickr tag data through the ALLTAGVIEW view and fills the feature table with TF, TF-IDF
 * and relative TF values per (term, document). The table names and the connection are static, so
 * each new instance overwrites them for every other instance.
 */
public class FromFlickrCollectionToMinerva implements Runnable {
	/**
	 * This class takes metadata out of flickr such as TAGS and creates
	 * indexes on them to support efficient querying. importDataIntoTables is
	 * the central method here
	 */

	public static final int ISUPDATING = -2;

	public static final int NO = -1;

	public static final int ISEMPTY = 0;

	public static final int YES = 1;

	public static DBAccess m_dbAccess;

	private boolean m_createTables = false;

	private static int number = 0;

	private static int threshhold = 0;

	private static boolean indexToUpdate = true;

	public static int updateThreshholdfactor = 1;

	private static String featuresTableName;

	private static String documentTableName;

	private static String statisticsTableName;

	private static DBConnectionInterface con = null;

	public final String alltagview = "ALLTAGVIEW";

	public final String[] tagTables = { "TAGS", "ATTRIBUTED_TAGS", "ATTRIBUTED_PICINFOTERMS", "ATTRIBUTED_COMMENTTERMS" };

	public final String id_term_idx = "ID_TERM_FEAT";

	public final String term_id_idx = "TERM_ID_FEAT";

	public final String id_term_tf_idx = "ID_TERM_TF_FEAT";

	public final String term_id_tf_idx = "TERM_ID_TF_FEAT";

	public final String pid_tag_idx = "PID_TAG_";

	public final String tag_pid_idx = "TAG_PID_";

	/**
	 * constructor, creates a connection to the database
	 */
	public FromFlickrCollectionToMinerva(DBAccess dbAccess, boolean createTables) {
		m_dbAccess = dbAccess;
		m_createTables = createTables;
		// The three table names are read together under the DBTableNames lock, so this instance
		// sees one consistent set of names.
		synchronized (DBTableNames.class) {
			featuresTableName = DBTableNames.getFeaturesTableName();
			documentTableName = DBTableNames.getDocumentTableName();
			statisticsTableName = DBTableNames.getStatisticsTableName();
		}
		try {
			// If connecting fails, con is null, and later steps fail on their first statement.
			con = dbAccess.getConnection();
		} catch (Exception ee) {
			con = null;
			System.out.println("cannot connect to DB");
			return;
		}
	}

	/**
	 * just a little help for the db connection String
	 */
	public static void work(String username, String pathToDB, boolean createTables) {
		// Uses the username as the password too, and forms the database id as pathToDB + "/" +
		// username.
		work(username, username, pathToDB + "/" + username, createTables);
	}

	/**
	 * here the work happens. goes through the ALLTAGVIEW view and computes
	 * TF,IDF for each tag term for each document and stores it into the
	 * feature table.
	 */
	private void importFeatures() {
		try {
			DBStatementInterface stmt = con.getStatement();

			try {
				// Dropping a table that does not exist throws an SQLException, which is swallowed.
				// This lets a first run and a rerun go through the same path before
				// createTableView recreates the tables.
				stmt.execute("DROP Table " + statisticsTableName);
			} catch (SQLException e) {
			}
			stmt.commit();

			createTableView(m_dbAccess);

			// Create index for each tagtable of interest
			for (int i = 0; i < tagTables.length; i++) {
				String tablename = tagTables[i];
				// The index names are suffixed with the table position (PID_TAG_0 ... PID_TAG_3),
				// so each tag table gets its own pair. Any failure here, including an index that
				// already exists, aborts the whole import through the outer catch.
				stmt.execute("CREATE INDEX " + pid_tag_idx + i + " ON " + tablename + " (pid,tag)");
				stmt.execute("CREATE INDEX " + tag_pid_idx + i + " ON " + tablename + " (tag,pid)");
				stmt.commit();
			}

			// number of all documents having an entry in the tag view
			stmt.execute("Select count(distinct pid) from " + alltagview);
			ResultSet res = stmt.getResultSet();
			res.next();
			// N counts distinct documents across all tag tables. It is the numerator of IDF.
			int N = res.getInt(1);
			res.close();
			stmt.commit();

			/**
			 * find all terms that are present in AllTagView table. This list
			 * forms my term set
			 */
			stmt.execute("Select distinct tag from " + alltagview);
			res = stmt.getResultSet();
			ArrayList termList = new ArrayList();
			while (res.next()) {
				String tag = res.getString(1);
				termList.add(tag);

			}

			/**
			 * now iterate over all terms and compute the df,tf,idf scores and
			 * store them into the feature table
			 */
			DBPreparedStatementInterface pstmt = con.prepareStatement(
					"Select distinct t.pid from " + alltagview + " t" + " where t.tag=?");

			DBPreparedStatementInterface pstmt2 = con.prepareStatement(
					"INSERT INTO " + featuresTableName + "(TERM, TF, RTF, ID, SCORE) " + "VALUES (?,?,?,?,?)");
			while (!termList.isEmpty()) {
				String term = (String) termList.remove(0);

				System.out.println("Import Feature: " + term);

				// get all documents that contain this tag
				pstmt.setString(1, term);
				ResultSet respids = pstmt.executeQuery();
				ArrayList numDocsPerTerm = new ArrayList();
				while (respids.next()) {
					String id = respids.getString(1);
					numDocsPerTerm.add(id);
				}
				respids.close();
				pstmt.commit();
				int DF = numDocsPerTerm.size();
				double IDF = 0;

				if (DF != 0) {
					// IDF is the natural log of N/DF. For example, N=100 and DF=10 give ln 10 ≈
					// 2.303. A term found in every document gets IDF 0 and therefore score 0. The
					// DF != 0 guard avoids division by zero, but DF is at least 1 here, because
					// every term came from the same view.
					IDF = Math.log((double) N / (double) DF);
				}
				int sumOfAllTF = 0;

				while (!numDocsPerTerm.isEmpty()) {
					String pid = (String) numDocsPerTerm.remove(0);

					// TF counts how many rows of the view pair this pid with this term. A tag
					// repeated across the tag tables therefore raises TF.
					DBPreparedStatementInterface pst2 = con.prepareStatement("Select count(t.tag)" + " from "
							+ alltagview + " t"
							+ " where t.pid=? and t.tag=? ");

					pst2.setString(1, pid);
					pst2.setString(2, term);

					ResultSet resp = pst2.executeQuery();
					resp.next();
					int TF = resp.getInt(1);
					resp.close();
					pst2.commit();

					sumOfAllTF += TF;
					// calculate TF_IDF to be stored in featureDB
					double TF_IDF = TF * IDF;

					pstmt2.setString(1, term);
					pstmt2.setDouble(2, TF);
					// RTF is written as 0 on purpose. updateRTF picks up exactly the rows with
					// rtf=0 and fills in the normalised value.
					pstmt2.setDouble(3, 0);
					// The pid must parse as a long. A non-numeric pid throws
					// NumberFormatException, which ends the import through the outer catch.
					pstmt2.setLong(4, Long.parseLong(pid));
					pstmt2.setDouble(5, TF_IDF);
					pstmt2.execute();
				}
				// Inserts are committed once per term, so a failure midway leaves the terms
				// already processed in the table.
				pstmt2.commit();
			}

			pstmt.close();
			pstmt2.close();
		} catch (Throwable e) {
			System.out.println("error while importing data");
			try {
				// The connection is released before the error is rethrown, so the caller gets the
				// failure without holding the connection.
				m_dbAccess.releaseConnection(con);
			} catch (Exception e1) {
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * updates the RTF scores of all documents that have no normalised rtf
	 * score yet
	 */
	public void updateRTF() {
		/**
		 * query prepares to retrieve all terms for a specific document
		 */
		try {
			DBPreparedStatementInterface pstmt = con.prepareStatement(
					"Select distinct t.term from " + featuresTableName + "  t where t.id=?");

			/**
			 * create all indexes that might be of use when querying and
			 * combining
			 */
			DBStatementInterface stmt = con.getStatement();
			// All four index creations share one try block. If the first one fails, for example
			// because it already exists, the remaining ones are skipped silently.
			try {
				stmt.execute("CREATE INDEX " + id_term_idx + " ON " + featuresTableName + " (TERM, ID)");
				stmt.commit();
				stmt.execute("CREATE INDEX " + term_id_idx + " ON " + featuresTableName + " (ID,TERM)");
				stmt.commit();
				stmt.execute("CREATE INDEX " + id_term_tf_idx + " ON " + featuresTableName + " (ID, TERM, TF)");
				stmt.commit();
				stmt.execute("CREATE INDEX " + term_id_tf_idx + " ON " + featuresTableName + " (TERM, ID, TF)");
				stmt.commit();
			} catch (SQLException e) {

			}

			// get all docs that have rtf == 0
			stmt.execute("Select distinct id from " + featuresTableName + " where rtf=0");
			ResultSet res = stmt.getResultSet();

			// progress counter
			int cnt = 0;
			while (res.next()) {
				/*
				 * query to get all distinct terms for a specific document
				 */
				long id = res.getLong(1);
				pstmt.setLong(1, id);
				pstmt.execute();
				ResultSet termsPerPidRes = pstmt.getResultSet();
				HashSet termPerDocSet = new HashSet();
				HashMap tfPerTerm = new HashMap();
				DBPreparedStatementInterface pstmt2 = con
						.prepareStatement("Select f.tf from " + featuresTableName + " f where f.term=? and f.id=?");
				int sumOfTf = 0;
				while (termsPerPidRes.next()) {
					String term = termsPerPidRes.getString(1);
					termPerDocSet.add(term);
					pstmt2.setString(1, term);
					pstmt2.setLong(2, id);
					pstmt2.execute();
					ResultSet tfres = pstmt2.getResultSet();
					tfres.next();
					int tf = tfres.getInt(1);
					tfPerTerm.put(term, tf);
					tfres.close();
					pstmt2.commit();
					sumOfTf += tf;
				}
				termsPerPidRes.close();
				pstmt.commit();
				// execute update for each distinct term in
				// termPerDocSet.
				DBPreparedStatementInterface pstmt3 = con.prepareStatement(
						"Update " + featuresTableName + " set rtf=? where id=? and term=?");
				Iterator it = termPerDocSet.iterator();
				while (it.hasNext()) {
					String term = (String) it.next();
					// RTF is this term's TF divided by the sum of TF over all terms of the
					// document. For example, TFs of 2, 3 and 5 give 0.2, 0.3 and 0.5. Integer TFs
					// are converted to double first, so the result is not truncated.
					double rtf = ((Integer) tfPerTerm.get(term)).doubleValue() / sumOfTf;
					pstmt3.setDouble(1, rtf);
					pstmt3.setLong(2, id);
					pstmt3.setString(3, term);
					pstmt3.executeUpdate();
				}
				pstmt3.commit();

				System.out.print(", " + cnt++);
				if ((cnt % 30) == 0)
					System.out.println();
			}
			System.out.println("\nUpdateRTF Done.\n");

		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * The order matters. Features must exist before RTF can be normalised, and indexes, statistics
	 * and the top-k view are built from the finished feature table.
	 */
	private void importDataIntoTables(DBAccess dbAccess) {
		importFeatures();
		updateRTF();
		dbAccess.createIndexes(DBAccessInterface.FIRST);
		dbAccess.computeStatistics(DBAccessInterface.FIRST);
		dbAccess.createTopKView(DBAccessInterface.FIRST);
		System.out.println("\nend of import");
		try {
			dbAccess.releaseConnection(con);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when either table cannot be created, which is usually because it already
	 * exists. If the feature table creation fails, the statistics table is not attempted.
	 */
	protected static boolean createTableView(DBAccess dbAccess) {
		boolean ret = true;
		try {
			// creating Feature Table
			String description = "TERM VARCHAR2(3072) NOT NULL," +

					"TF number NOT NULL," + "RTF FLOAT NOT NULL," + "ID number NOT NULL, " + "SCORE FLOAT ";
			dbAccess.createTable(featuresTableName, description);

			// creating statisticsTable
			description = "TERM Varchar2(3072) NOT NULL," + "HASH number," + "MAXTF number NOT NULL,"
					+ "MAXRTF FLOAT NOT NULL," + "DF number NOT NULL," +
					"SUMOFTF number," + "SUMOFDOCUMENTLENGTHS number";
			dbAccess.createTable(statisticsTableName, description);
		} catch (Throwable eee) {
			System.out.println("table is already created");
			ret = false;
		}

		return ret;
	}

	/**
	 * computes the features of all tags associated with a document
	 * 
	 * @param username
	 *            database user name
	 * @param password
	 *            database password
	 * @param db
	 *            database service id
	 * @param createTables
	 *            create the feature and statistics tables first
	 **/
	public static void work(String username, String password, String db, boolean createTables) {
		DBSettings settings = new DBSettings();
		settings.setP2pServiceID(db);
		settings.setP2pUserName(username);
		settings.setP2pUserPassword(password);
		settings.setP2pHostName("localhost");
		// A fixed local host and port are used. Only the service id and the credentials vary.
		settings.setP2pPort("1527");

		work(settings, createTables);
	}

	public static void work(DBSettings settings, boolean createTables) {
		DBAccess dbAccess = new DBAccess(settings);
		work(dbAccess, createTables);
	}

	public static void work(DBAccess dbAccess, boolean createTables) {
		try {
			Thread t = new Thread(new FromFlickrCollectionToMinerva(dbAccess, createTables));
			// run() executes on the calling thread, so the import has finished before flush is
			// called.
			t.run();

			dbAccess.flush(t);

		} catch (Throwable e) {
			System.out.println("error while creating tables or importing data");
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {

		DBSettings set = new DBSettings("dbhost.example", "ora", "1521", "flickr1m", "PASSWORD_PLACEHOLDER", "oracle");
		set.setDbType("oracle");
		DBAccess db = new DBAccess(set);

		FromFlickrCollectionToMinerva doit = new FromFlickrCollectionToMinerva(db, true);
		doit.importDataIntoTables(db);
	}

	@Override
	public void run() {
		boolean first = false;
		if (m_createTables) {
			first = createTableView(m_dbAccess);
		}
		// A second instance, created with createTables=false, does the import. Its constructor
		// reassigns the static table names and connection.
		FromFlickrCollectionToMinerva doit = new FromFlickrCollectionToMinerva(m_dbAccess, false);
		doit.importDataIntoTables(m_dbAccess);
	}

}
