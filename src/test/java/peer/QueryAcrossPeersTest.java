/*
 * Runs the peer program as separate processes and checks query results end to end: through the
 * console, over RMI and through the attribute window. databases() builds two template Derby
 * databases once, running the import in its own process. peer() copies a template into a fresh
 * folder, writes the config and starts a peer; pair() joins two peers into one ring and posts from
 * both. Most tests share the pair that first() starts lazily and stopPeers() ends, while
 * documentsWithChoice() starts and stops a pair of its own. Console results are read only from
 * output written after the query was sent, and rmiPort is valid only once first() has started the
 * shared pair.
 */
package peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import contentmanagement.DerbyFixture;
import selreVel.AVFrame;
import selreVel.ResultPane2;
import eu.sapir.search.ResultList;
import indexing.minervapi.MinTargetObject;
import search.minervapi.MinQueryProcessor;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;

/**
 * Two peers, each in its own JVM with its own database, post and then query from the console.
 * Peer a holds beach, sand and nice (1) and mountain (2); peer b holds beach (3), forest and
 * mountain (4). Documents 1, 2 and 3 are tagged holiday. Peer a of the shared pair runs the RMI
 * server.
 */
public class QueryAcrossPeersTest {
	/**
	 * Shared by all tests and deleted after the class, so the templates and every peer's copied
	 * directory live inside it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Built once in databases() and never opened by a peer directly; peer() copies them, so every
	 * pair starts from the same freshly imported data.
	 */
	private static File templateA, templateB;
	/**
	 * The shared pair, null until first() starts it; a failed start leaves it null, so the next
	 * test tries again.
	 */
	private static PeerProcess[] peers;
	/**
	 * Set by peer() only while starting peer a without a choice, so only the shared pair sets it
	 * and the pairs of documentsWithChoice() leave it alone.
	 */
	private static int rmiPort;

	/**
	 * Each use lists this statement ahead of the inserts into P2P_ATTRIBUTES that need the table.
	 */
	private static final String ATTRIBUTES = "CREATE TABLE P2P_ATTRIBUTES (ATTNAME VARCHAR(255) NOT NULL, ATTVALUE VARCHAR(255) NOT NULL, "
			+ "URL VARCHAR(3000) NOT NULL, DOCID BIGINT NOT NULL, PEERID VARCHAR(30) NOT NULL, EMAIL VARCHAR(255) NOT NULL)";

	/** dir/database/minerva with the given crawler rows, imported as FromBingoToMinerva imports them. */
	static File imported(File dir, String... rows) throws Exception {
		// Creates the crawler database under dir/database/minerva and fills it with the given
		// rows.
		DerbyFixture.create(new File(dir, "database/minerva"), rows);
		// The user and password passed here are the ones the JDBC connection below logs in with.
		PeerProcess importer = new PeerProcess(dir, false, "contentmanagement.cloudscape.FromBingoToMinerva", "minerva", "minerva", "database/minerva", "true");
		// Waits up to 120 s for the import process to end; the output is the assertion message, so
		// a failed import shows its log.
		importer.exited(120000);
		assertTrue(importer.output(), importer.output().contains("end of import"));
		// each document's content object id (URI) is its id
		Connection c = DriverManager.getConnection("jdbc:derby:" + new File(dir, "database/minerva"), "minerva", "minerva");
		// The peers read each document's content object id from this added column.
		c.createStatement().execute("ALTER TABLE P2P_DOCUMENTS_2ND ADD COLUMN URI VARCHAR(20)");
		// TRIM strips the blanks that CHAR pads the number with, so document 1 gets the URI "1",
		// which the ExecuteMinervaQuery test expects as "MediaURI: 1".
		c.createStatement().execute("UPDATE P2P_DOCUMENTS_2ND SET URI = TRIM(CHAR(ID))");
		// Closing and shutting down the embedded database flushes it and releases its lock before
		// peer() copies the files and another JVM opens them.
		c.close();
		DerbyFixture.shutdown(new File(dir, "database/minerva"));
		return dir;
	}

	@BeforeClass
	public static void databases() throws Exception {
		// Peer a's documents 1 and 2, with documents 1 and 2 tagged holiday.
		templateA = imported(folder.newFolder(), "INSERT INTO BINGODOCUMENTS VALUES (1, 'http://a.example/1', 'A', '2024-01-01', 'Beach')",
				"INSERT INTO BINGODOCUMENTS VALUES (2, 'http://a.example/2', 'A', '2024-01-01', 'Mountain')",
				"INSERT INTO DOCUMENTFEATURES VALUES ('beach', 3, 0.5, 1, 0.9)", "INSERT INTO DOCUMENTFEATURES VALUES ('sand', 2, 0.4, 1, 0.9)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('nice', 1, 0.2, 1, 0.9)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('mountain', 3, 0.6, 2, 0.9)", "INSERT INTO ARCHIVEFILES VALUES (1, 'Beach'), (2, 'Mountain')",
				ATTRIBUTES, "INSERT INTO P2P_ATTRIBUTES VALUES ('TAG', 'holiday', 'http://a.example/1', 1, 'a', 'a@example.org')",
				"INSERT INTO P2P_ATTRIBUTES VALUES ('TAG', 'holiday', 'http://a.example/2', 2, 'a', 'a@example.org')");
		// Peer b's documents 3 and 4; only document 3 is tagged holiday.
		templateB = imported(folder.newFolder(), "INSERT INTO BINGODOCUMENTS VALUES (3, 'http://b.example/3', 'A', '2024-01-01', 'Beach')",
				"INSERT INTO BINGODOCUMENTS VALUES (4, 'http://b.example/4', 'A', '2024-01-01', 'Forest')",
				"INSERT INTO DOCUMENTFEATURES VALUES ('beach', 2, 0.3, 3, 0.9)", "INSERT INTO DOCUMENTFEATURES VALUES ('forest', 3, 0.6, 4, 0.9)",
				"INSERT INTO DOCUMENTFEATURES VALUES ('mountain', 1, 0.2, 4, 0.9)", "INSERT INTO ARCHIVEFILES VALUES (3, 'Beach'), (4, 'Forest')",
				ATTRIBUTES, "INSERT INTO P2P_ATTRIBUTES VALUES ('TAG', 'holiday', 'http://b.example/3', 3, 'b', 'b@example.org')");
	}

	@AfterClass
	public static void stopPeers() {
		// peers is still null if no test called first(); stop() allows for that.
		stop(peers);
	}

	/**
	 * Skips a null array and null entries, because pair() can fail after starting only peer a.
	 */
	private static void stop(PeerProcess[] pair) {
		if (pair != null)
			for (PeerProcess peer : pair)
				if (peer != null)
					peer.stop();
	}

	/**
	 * Files.walk lists a directory before its contents, so Files.copy creates each subdirectory
	 * (empty) before the files inside it are copied. The root is skipped because dir already
	 * exists.
	 */
	private static PeerProcess peer(File template, String name, int port, int remotePort, String... choice) throws Exception {
		File dir = folder.newFolder();
		try (Stream<Path> files = Files.walk(template.toPath())) {
			for (Path from : (Iterable<Path>) files::iterator)
				if (!from.equals(template.toPath()))
					Files.copy(from, dir.toPath().resolve(template.toPath().relativize(from)));
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put("peerID", name);
		values.put("localPort", "" + port);
		// Pairs started with a choice get no RMI server, so they cannot overwrite rmiPort or clash
		// with the shared pair's server.
		if (name.equals("a") && choice.length == 0) {
			values.put("startRMIServer", "true");
			values.put("rmiServerPort", "" + (rmiPort = PeerProcess.freePort()));
			values.put("rmiClientPort", "" + PeerProcess.freePort());
		}
		// Peer a is given no remote address and b is pointed at a's local port, so b joins the
		// ring that a creates.
		if (remotePort > 0) {
			values.put("remoteIP", "127.0.0.1");
			values.put("remotePort", "" + remotePort);
		}
		PeerProcess.config(dir, values);
		// Choice arguments go to ChoicePeer as program arguments; each main class prints its own
		// ready marker, so the marker awaited depends on the class started.
		PeerProcess peer = new PeerProcess(dir, true, choice.length == 0 ? "peer.StartPeerWG" : "peer.ChoicePeer", choice);
		peer.await(choice.length == 0 ? "Wait for command>" : "choice applied", 60000);
		return peer;
	}

	/** Peers a and b in one ring, both posted. */
	private static PeerProcess[] pair(String... choice) throws Exception {
		PeerProcess[] pair = new PeerProcess[2];
		try {
			// Kept so that b can be given a's port as its remote port.
			int port = PeerProcess.freePort();
			pair[0] = peer(templateA, "a", port, 0, choice);
			pair[1] = peer(templateB, "b", PeerProcess.freePort(), port, choice);
			// Each peer finishes posting before the next one starts, so both peers' entries are
			// present before any query.
			for (PeerProcess peer : pair) {
				peer.send("post");
				peer.await("end of posting", 60000);
			}
			return pair;
		} catch (Throwable e) {
			stop(pair);
			throw e;
		}
	}

	/**
	 * Not synchronized; JUnit runs the tests of this class one after another.
	 */
	private static PeerProcess first() throws Exception {
		if (peers == null)
			peers = pair();
		return peers[0];
	}

	/** The query processor of an overlay connected to peer a's RMI server, as ExecuteMinervaQuery connects one. */
	private static MinQueryProcessor rmiClient(MinOverlay overlay) throws Exception {
		// Starts the shared pair if needed, which sets rmiPort before it is read.
		first();
		overlay.remoteConnection("127.0.0.1", rmiPort);
		// Later calls rely on the processor being the Minerva implementation.
		return (MinQueryProcessor) overlay.getQueryProcessor();
	}

	/**
	 * Sorted, so comparisons do not depend on ranking; urls(...) of an empty list is empty.
	 */
	private static List<String> urls(ResultList results) {
		List<String> urls = new ArrayList<String>();
		for (Iterator it = ((MinResultList) results).iterator(); it.hasNext();)
			urls.add(((MinTargetObject) ((MinResultObject) it.next()).getTargetObject()).getUrl());
		Collections.sort(urls);
		return urls;
	}

	/** Runs the console query and gives the lines of its results: url, score and peer. */
	private static List<String> results(PeerProcess peer, String query) throws Exception {
		// Only output after this offset is awaited and parsed, so lines from earlier queries are
		// not matched.
		int from = peer.length();
		peer.send("query: " + query);
		String header = " results for query " + query + "\n";
		peer.await(header, from, 30000);
		// The header is awaited, not the lines after it; the pause gives the result lines time to
		// be written.
		Thread.sleep(500);
		String out = peer.output().substring(from);
		int start = out.indexOf(header);
		// The count is the text between the previous newline and the header, e.g. "4 results for
		// query beach mountain\n" gives n = 4.
		int n = Integer.parseInt(out.substring(out.lastIndexOf('\n', start) + 1, start));
		List<String> lines = new ArrayList<String>();
		// the query manager's sweep prints its timing lines from its own thread, between the result lines
		for (String line : out.substring(start + header.length()).split("\n"))
			if (!line.matches("(querytime|query.getime|currenttime|difference): .*"))
				lines.add(line);
		// Keeps only the first n lines, so anything printed after the results is dropped.
		return new ArrayList<String>(lines.subList(0, n));
	}

	@Test
	public void termQueryRanksTheDocumentsOfThePeersHoldingTheTerms() throws Exception {
		// Lines are compared in printed order, so this checks the ranking across both peers as
		// well as the scores.
		assertEquals(Arrays.asList("http://a.example/2  score 1.0  peer a@localhost", "http://a.example/1  score 0.8333333  peer a@localhost",
				"http://b.example/3  score 0.5  peer b@localhost", "http://b.example/4  score 0.33333334  peer b@localhost"),
				results(first(), "beach mountain"));
		// only peer a posted sand
		assertEquals(Arrays.asList("http://a.example/1  score 1.0  peer a@localhost"), results(first(), "sand"));
	}

	@Test
	public void attributeQueryShowsTheTaggedDocumentsOfEveryPeer() throws Exception {
		// Attribute results print "-" for the score and the email stored in P2P_ATTRIBUTES as the
		// peer.
		List<String> results = results(first(), "tag=holiday");
		assertEquals(Arrays.asList("http://a.example/1  score -  peer a@example.org", "http://a.example/2  score -  peer a@example.org",
				"http://b.example/3  score -  peer b@example.org"), results);
	}

	@Test
	public void termAndAttributeQueryKeepsTheTaggedDocumentsWithTheTerms() throws Exception {
		// Document 2 is tagged but lacks beach, and document 4 is neither tagged nor on a tagged
		// list, so only 1 and 3 remain.
		assertEquals(Arrays.asList("http://a.example/1  score 1.0  peer a@localhost", "http://b.example/3  score 0.6  peer b@localhost"),
				results(first(), "beach tag=holiday"));
	}

	@Test
	public void postingAgainReplacesThePeersEntries() throws Exception {
		// Repeats posting on peer a of the shared pair, which is already posted.
		PeerProcess peer = first();
		int from = peer.length();
		peer.send("post");
		peer.await("end of posting", from, 60000);
		from = peer.length();
		peer.send("query: beach");
		// Two posts, one from each peer, means a's second posting replaced its entry for beach
		// instead of adding another.
		peer.await("received 2 Posts for term beach", from, 30000);
		// Still three tagged documents, so the attribute entries were not doubled either.
		assertEquals(3, results(peer, "tag=holiday").size());
	}

	@Test
	public void unknownTermFindsNoPeersAndShortQueriesAreIgnored() throws Exception {
		PeerProcess peer = first();
		int from = peer.length();
		// No database holds zebra, so routing finds no peer.
		peer.send("query: zebra");
		peer.await("no suitable peers found for query zebra", from, 30000);
		from = peer.length();
		peer.send("query: ab");
		// The echo shows the command was read; the 2 s pause then gives a query time to start
		// before its marker is checked as absent.
		peer.await("Got input: query: ab", from, 10000);
		Thread.sleep(2000);
		assertFalse(peer.output(), peer.output().substring(from).contains("exceutes the query"));
	}

	/** The documents a query finds from peer a, both peers running with the given choice. */
	private static List<String> documentsWithChoice(String query, String... choice) throws Exception {
		// A pair of its own, stopped in finally, so the shared pair and rmiPort are not affected.
		PeerProcess[] pair = pair(choice);
		try {
			List<String> documents = new ArrayList<String>();
			// The document URL is the text before the first space of a result line.
			for (String result : results(pair[0], query))
				documents.add(result.substring(0, result.indexOf(' ')));
			Collections.sort(documents);
			// Callers always pass at least one choice argument. For topk, the marker in both
			// peers' output shows that the processor actually ran, not only that results came
			// back.
			if (choice[0].equals("topk"))
				for (PeerProcess peer : pair)
					assertTrue(peer.output(), peer.output().contains("TopKLocalProcessor execute"));
			return documents;
		} finally {
			stop(pair);
		}
	}

	/**
	 * Every document holds beach or mountain, so each routing, merging or processing variant must
	 * find all four.
	 */
	private static final List<String> BEACH_OR_MOUNTAIN = Arrays.asList("http://a.example/1", "http://a.example/2", "http://b.example/3", "http://b.example/4");

	@Test
	public void queryRunsThroughAnotherRoutingMethod() throws Exception {
		// GLOSS 1
		assertEquals(BEACH_OR_MOUNTAIN, documentsWithChoice("beach mountain", "routing", "4"));
	}

	@Test
	public void queryRunsThroughAnotherResultMerger() throws Exception {
		// Rtf-DF
		assertEquals(BEACH_OR_MOUNTAIN, documentsWithChoice("beach mountain", "merger", "2"));
	}

	@Test
	public void queryRunsThroughTheTopKLocalProcessor() throws Exception {
		assertEquals(BEACH_OR_MOUNTAIN, documentsWithChoice("beach mountain", "topk"));
	}

	@Test(timeout = 120000)
	public void executeMinervaQueryPrintsTheDocumentsOfEachPair() throws Exception {
		// Starts the shared pair so that rmiPort is set and the server is running.
		first();
		File dir = folder.newFolder();
		Map<String, String> values = new HashMap<String, String>();
		// The client is configured with only peer a's address and RMI server port.
		values.put("remoteIP", "127.0.0.1");
		values.put("rmiServerPort", "" + rmiPort);
		PeerProcess.config(dir, values);
		PeerProcess client = new PeerProcess(dir, true, "rmi.ExecuteMinervaQuery");
		try {
			// The test relies on this progress line appearing only after both asserted result
			// blocks are printed.
			client.await("query: (j/i: 0/3)", 60000);
			String out = client.output();
			// nobody holds yellow and dog together; only peer a holds nice and beach
			assertTrue(out, out.contains("The results of the query :yellow dog are the following \nend of printing results"));
			assertTrue(out, out.contains("The results of the query :nice beach are the following \nMediaURI: 1\nurl: http://a.example/1\nscores: 0.7\nend of printing results"));
		} finally {
			client.stop();
		}
	}

	@Test(timeout = 120000)
	public void randomAccessQueryReturnsOnlyTheAskedIds() throws Exception {
		MinOverlay overlay = new MinOverlay();
		// "beach mountain" matches all four documents, so getting back only 2 and 3 shows that the
		// ids restrict the result.
		ResultList results = rmiClient(overlay).executeRandomAccessQuery(overlay.createQuery("beach mountain"), new String[] { "2", "3" });
		assertEquals(Arrays.asList("http://a.example/2", "http://b.example/3"), urls(results));
	}

	/** Without an answer the client waits until the peer gives up on the query, after 100 s. */
	@Test(timeout = 60000)
	public void attributeQueriesAndMissingPeersAnswerOverRmi() throws Exception {
		MinOverlay overlay = new MinOverlay();
		MinQueryProcessor processor = rmiClient(overlay);
		assertEquals(Arrays.asList("http://a.example/1", "http://a.example/2", "http://b.example/3"),
				urls(processor.executeQuery(overlay.createQuery("tag=holiday"), 0, 10)));
		// The tag matches but zebra matches nothing, so the answer is an empty list.
		assertEquals(Arrays.asList(), urls(processor.executeQuery(overlay.createQuery("zebra tag=holiday"), 0, 10)));
	}

	/** Needs a display: the README runs the tests under xvfb-run. */
	@Test(timeout = 120000)
	public void clickOnAttributeRowRunsItsPairOnThePeer() throws Exception {
		MinOverlay overlay = new MinOverlay();
		rmiClient(overlay);
		// The frame is built on the overlay that is already connected to peer a's RMI server.
		AVFrame frame = new AVFrame(overlay);
		ResultPane2 row = new ResultPane2("1", "http://a.example/1", "tag", "holiday", "3", "a@example.org, b@example.org", frame);
		frame.addRow(row);
		frame.setVisible(true);
		try {
			// The second child of the content pane is a scroll pane whose view is the text area
			// that receives a row's query results.
			JTextArea documents = (JTextArea) ((JScrollPane) frame.getContentPane().getComponent(1)).getViewport().getView();
			Component field = row.getComponent(0);
			// Hovering must change the field's background, and leaving it must restore white.
			mouse(field, MouseEvent.MOUSE_ENTERED);
			assertFalse(Color.WHITE.equals(field.getBackground()));
			mouse(field, MouseEvent.MOUSE_EXITED);
			assertEquals(Color.WHITE, field.getBackground());
			mouse(field, MouseEvent.MOUSE_CLICKED);
			// The text is complete once its last line ends in a newline; the polling is bounded
			// only by the test timeout.
			while (!documents.getText().endsWith("\n"))
				Thread.sleep(100);
			assertEquals("tag=holiday: 3 documents\nhttp://a.example/1\nhttp://a.example/2\nhttp://b.example/3\n", documents.getText());
		} finally {
			frame.dispose();
		}
	}

	private static void mouse(final Component field, final int id) throws Exception {
		// invokeAndWait dispatches the event on the Swing event thread and returns only after the
		// listeners have run, so the next assertion sees their effect.
		SwingUtilities.invokeAndWait(() -> field.dispatchEvent(new MouseEvent(field, id, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}
}
