/*
 * Tests the import of a crawl's BINGODOCUMENTS and DOCUMENTFEATURES rows into the peer's second
 * set of tables in a Derby database. The import runs once, in its own JVM, before all tests. The
 * tests then check its documents, scores, statistics and indexes. They also check that repeated or
 * failed imports let later imports run, and that local query processing answers from the imported
 * tables. All tests share one database file and the static table names of DBTableNames, so each
 * test shuts its database down, and any test that may swap the names swaps them back.
 */
package contentmanagement.cloudscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import contentmanagement.DerbyFixture;
import contentmanagement.db.DBAccess;
import contentmanagement.db.DBTableNames;
import indexing.minervapi.MinTargetObject;
import peer.PeerProcess;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.queryprocessing.local.EnhancedLocalQueryProcessor;
import search.query.KeywordObject;
import search.minervapi.MinQuery;

public class FromBingoToMinervaTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static File db;

	/** Three crawled documents: 1 is about the beach, 2 about mountains, 3 about both. */
	@BeforeClass
	public static void importCrawl() throws Exception {
		// The database lives under the temporary folder, and the importer's working directory is
		// that folder's root.
		db = new File(folder.getRoot(), "database/minerva");
		// create shuts the database down after loading, so the importer's JVM can open it.
		DerbyFixture.create(db,
				"INSERT INTO BINGODOCUMENTS VALUES (1, 'http://example.org/1', 'A', '2024-01-01', 'Beach')",
				"INSERT INTO BINGODOCUMENTS VALUES (2, 'http://example.org/2', 'A', '2024-01-02', 'Mountain')",
				"INSERT INTO BINGODOCUMENTS VALUES (3, 'http://example.org/3', 'A', '2024-01-03', 'Both')",
				"INSERT INTO DOCUMENTFEATURES VALUES ('beach', 3, 0.5, 1, 0.9)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('sand', 3, 0.5, 1, 0.8)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('mountain', 4, 0.8, 2, 0.7)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('snow', 1, 0.2, 2, 0.3)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('beach', 1, 0.25, 3, 0.2)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('mountain', 3, 0.75, 3, 0.6)");
		// The class setup fails, showing the importer's output, unless the importer ends within
		// two minutes and printed "end of import".
		PeerProcess importer = new PeerProcess(folder.getRoot(), false, "contentmanagement.cloudscape.FromBingoToMinerva",
				"minerva", "minerva", db.getPath(), "true");
		importer.exited(120000);
		assertTrue(importer.output(), importer.output().contains("end of import"));
	}

	@AfterClass
	public static void close() {
		DerbyFixture.shutdown(db);
	}

	/**
	 * Collects the first column of each row as a string, in the order the query returns the rows.
	 */
	private static List<String> column(Connection c, String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		ResultSet rows = c.createStatement().executeQuery(sql);
		while (rows.next())
			values.add(rows.getString(1));
		return values;
	}

	@Test
	public void importFillsPeerTablesIndexesStatisticsAndScores() throws Exception {
		// The database is opened in this JVM and shut down again in finally, so the next test can
		// open it.
		Connection c = DriverManager.getConnection("jdbc:derby:" + db, "minerva", "minerva");
		try {
			assertEquals(Arrays.asList("http://example.org/1", "http://example.org/2", "http://example.org/3"),
					column(c, "SELECT URL FROM P2P_DOCUMENTS_2ND ORDER BY ID"));
			// score = rtf * log(N/df) / log(N) with N = 3 documents
			assertEquals(0.5 * Math.log(1.5) / Math.log(3), Double.parseDouble(column(c, "SELECT SCORE FROM P2P_FEATURES_2ND WHERE TERM='beach' AND ID=1").get(0)), 1e-9);
			// Sand is in one document of three, so log(3/1)/log(3) is 1 and its score equals its
			// rtf 0.5.
			assertEquals(0.5, Double.parseDouble(column(c, "SELECT SCORE FROM P2P_FEATURES_2ND WHERE TERM='sand'").get(0)), 1e-9);
			// Beach is in documents 1 and 3, so df is 2, maxtf is max(3, 1) = 3 and maxrtf is
			// max(0.5, 0.25) = 0.5; snow, in document 2 only, gives 1 1 0.2.
			assertEquals(Arrays.asList("beach 2 3 0.5", "mountain 2 4 0.8", "sand 1 3 0.5", "snow 1 1 0.2"),
					column(c, "SELECT TERM || ' ' || TRIM(CHAR(DF)) || ' ' || TRIM(CHAR(MAXTF)) || ' ' || TRIM(CHAR(MAXRTF)) FROM P2P_STATISTIC_2ND ORDER BY TERM"));
			List<String> indexes = column(c, "SELECT CONGLOMERATENAME FROM SYS.SYSCONGLOMERATES WHERE ISINDEX");
			// containsAll lets Derby's other indexes stay in the list.
			assertTrue(indexes.toString(), indexes.containsAll(Arrays.asList("F_ID_2ND", "TERM_ID_2ND", "TOPKLIST_2ND", "SCOSTAT_2ND", "TOPK_I1_2ND", "TOPK_I2_2ND")));
			// the helper table of the statistics is gone again
			assertEquals(Arrays.asList(), column(c, "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME='DOCLENGTH'"));
		} finally {
			c.close();
			DerbyFixture.shutdown(db);
		}
	}

	/**
	 * The timeout turns a run that keeps waiting into a failure rather than a hang.
	 */
	@Test(timeout = 60000)
	public void importOfCurrentTablesHandsItsConnectionBack() throws Exception {
		DBAccess dbAccess = DerbyFixture.access(db);
		// The current name is remembered, so that the finally block can tell whether the runs
		// swapped the table names.
		String documents = DBTableNames.getDocumentTableName();
		try {
			// the tables are current, so nothing is imported; six runs outlast the pool of five
			for (int i = 0; i < 6; i++)
				new FromBingoToMinerva(dbAccess, false).run();
			dbAccess.closeAll();
		} finally {
			// the check swaps the table names when the second set is current
			if (!documents.equals(DBTableNames.getDocumentTableName()))
				DBTableNames.interchangeSymbols();
			DerbyFixture.shutdown(db);
		}
	}

	@Test(timeout = 60000)
	public void failedImportLetsTheNextImportStart() throws Exception {
		File broken = new File(folder.getRoot(), "database/broken");
		// Dropping DOCUMENTFEATURES leaves the import nothing to read its features from.
		DerbyFixture.create(broken, "INSERT INTO BINGODOCUMENTS VALUES (1, 'http://example.org/1', 'A', '2024-01-01', 'Beach')",
				"DROP TABLE DOCUMENTFEATURES");
		DBAccess dbAccess = DerbyFixture.access(broken);
		String documents = DBTableNames.getDocumentTableName();
		try {
			try {
				new FromBingoToMinerva(dbAccess, true).run();
				fail("the features cannot be read");
			} catch (RuntimeException expected) {
			}
			// After the failure, the import must no longer report ISUPDATING, or no later import
			// could start.
			assertTrue(FromBingoToMinerva.canUpdateIndex() != FromBingoToMinerva.ISUPDATING);
			dbAccess.closeAll();
		} finally {
			if (!documents.equals(DBTableNames.getDocumentTableName()))
				DBTableNames.interchangeSymbols();
			DerbyFixture.shutdown(broken);
		}
	}

	/**
	 * Makes one KeywordObject per term and returns the ids of the result documents, in result
	 * order.
	 */
	private static List<Long> run(EnhancedLocalQueryProcessor processor, String... terms) {
		KeywordObject[] keywords = new KeywordObject[terms.length];
		for (int i = 0; i < terms.length; i++)
			keywords[i] = new KeywordObject(terms[i]);
		MinResultList results = processor.execute(new MinQuery(keywords, 10, 10, "test", 0));
		List<Long> ids = new ArrayList<Long>();
		for (Iterator it = results.iterator(); it.hasNext();)
			ids.add(((MinTargetObject) ((MinResultObject) it.next()).getTargetObject()).getId());
		return ids;
	}

	@Test
	public void localQueryProcessingAnswersFromTheImportedTables() throws Exception {
		// a peer reading the imported tables runs with tableVersion=2nd
		DBTableNames.interchangeSymbols();
		// The static flag is saved and written back in finally, so later tests start from the
		// value it had before.
		boolean conjunctive = EnhancedLocalQueryProcessor.conjunctive;
		try {
			DBAccess dbAccess = DerbyFixture.access(db);
			EnhancedLocalQueryProcessor processor = new EnhancedLocalQueryProcessor(dbAccess);
			// The processor is given the imported collection statistics before any query runs.
			processor.setCollectionStatistics(dbAccess.getCollectionStatistics());

			processor.setConjunctive(true);
			// Only document 3 holds both beach and mountain.
			assertEquals(Arrays.asList(3L), run(processor, "beach", "mountain"));
			processor.setConjunctive(false);
			// two matching terms outrank one; then the higher score
			assertEquals(Arrays.asList(3L, 2L, 1L), run(processor, "beach", "mountain"));
			assertEquals(Arrays.asList(), run(processor, "zebra"));
			processor.setConjunctive(true);
			// The conjunction is empty, since neither zebra nor beach2 is a stored term.
			assertEquals(Arrays.asList(), run(processor, "zebra", "beach2"));
			dbAccess.closeAll();
		} finally {
			EnhancedLocalQueryProcessor.conjunctive = conjunctive;
			// This swaps the names back to the first set, which this test switched away from.
			DBTableNames.interchangeSymbols();
			DerbyFixture.shutdown(db);
		}
	}
}
