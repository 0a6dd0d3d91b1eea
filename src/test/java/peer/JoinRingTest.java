/*
 * Runs peers as separate JVMs on free local ports and checks how they form a ring. The tests cover
 * joining through a DummyPeer and through another peer, rejoining after a restart, and a failed
 * bootstrap. They also cover a missing database and posts kept over a restart by persistent
 * storage. Each peer gets its own folder, holding a copy of the shipped config with some values
 * replaced. The tests drive a peer's console by sending command lines and waiting for text in its
 * output, and every started process is stopped in finally.
 */
package peer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import contentmanagement.DerbyFixture;

public class JoinRingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PeerProcess peer(int port, int remotePort, String storage) throws Exception {
		// A fresh, empty folder, so this peer has no imported database.
		return peer(folder.newFolder(), port, remotePort, storage);
	}

	private static PeerProcess peer(File dir, int port, int remotePort, String storage) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("localPort", "" + port);
		// With remotePort 0, the shipped remoteIP and remotePort stay as they are.
		if (remotePort > 0) {
			values.put("remoteIP", "127.0.0.1");
			values.put("remotePort", "" + remotePort);
		}
		values.put("storage", storage);
		PeerProcess.config(dir, values);
		// ownConfig puts dir/conf first on the classpath, so the peer reads the config written
		// just above.
		return new PeerProcess(dir, true, "peer.StartPeerWG");
	}

	/** A peer's imported database: one document, id, with terms whose keys spread over the ring. */
	private File beach(int id) throws Exception {
		List<String> rows = new ArrayList<String>();
		rows.add("INSERT INTO BINGODOCUMENTS VALUES (" + id + ", 'http://example.org/" + id + "', 'A', '2024-01-01', 'Beach')");
		for (String term : new String[] { "beach", "sand", "shell", "wave", "dune", "coast", "tide", "cliff" })
			rows.add("INSERT INTO DOCUMENTFEATURES VALUES ('" + term + "', 3, 0.5, " + id + ", 0.9)");
		return QueryAcrossPeersTest.imported(folder.newFolder(), rows.toArray(new String[0]));
	}

	@Test
	public void peersJoinThroughDummyPeerAndThroughEachOther() throws Exception {
		// freePort never gives the same port twice, so the three processes cannot collide.
		int dummyPort = PeerProcess.freePort(), firstPort = PeerProcess.freePort(), secondPort = PeerProcess.freePort();
		File firstDir = beach(1);
		PeerProcess dummy = new PeerProcess(folder.newFolder(), false, "peer.config.DummyPeer", "" + dummyPort);
		PeerProcess first = null, second = null;
		try {
			// Gives the DummyPeer time to listen before the first peer tries to join through it.
			Thread.sleep(2000);
			first = peer(firstDir, firstPort, dummyPort, "memory");
			first.await("Wait for command>", 60000);
			assertTrue(first.output(), first.output().contains("Join pastry ring"));
			// The ring member line must end with the DummyPeer's port.
			assertTrue(first.output(), first.output().contains("Ring member joined: <0x") && first.output().contains(":" + dummyPort + "\n"));
			second = peer(secondPort, firstPort, "memory");
			second.await("Wait for command>", 60000);
			// the second peer learns of both, and both learn of it
			assertTrue(second.output(), second.output().contains(":" + dummyPort + "\n") && second.output().contains(":" + firstPort + "\n"));
			// Both earlier processes must print the new peer's address.
			first.await("@127.0.0.1:" + secondPort, 10000);
			dummy.await("@127.0.0.1:" + secondPort, 10000);
			// the DummyPeer answers the range requests for the keys it owns
			first.send("post");
			first.await("end of posting", 60000);
			first.send("query: beach");
			first.await("1 results for query beach", 30000);
			// the peer's one document holds the term: a collection of one weighs no term
			first.await("score 0.0", 10000);
		} finally {
			dummy.stop();
			if (first != null)
				first.stop();
			if (second != null)
				second.stop();
		}
	}

	@Test
	public void peerRestartedOnItsPortPostsWithTheOtherPeer() throws Exception {
		int firstPort = PeerProcess.freePort(), secondPort = PeerProcess.freePort();
		File secondDir = beach(2);
		PeerProcess first = peer(beach(1), firstPort, 0, "memory"), second = null;
		try {
			first.await("Wait for command>", 60000);
			second = peer(secondDir, secondPort, firstPort, "memory");
			second.await("Wait for command>", 60000);
			// The exit command must end the peer within 20 s, before it is started again.
			second.send("exit");
			second.exited(20000);
			// the restarted peer gets a new id on the same address
			second = peer(secondDir, secondPort, firstPort, "memory");
			second.await("Wait for command>", 60000);
			// The restarted peer posts first, then the first peer.
			for (PeerProcess peer : new PeerProcess[] { second, first }) {
				peer.send("post");
				peer.await("end of posting", 60000);
			}
			first.send("query: beach");
			// Both peers' documents hold beach, so both come back.
			first.await("2 results for query beach", 30000);
		} finally {
			first.stop();
			if (second != null)
				second.stop();
		}
	}

	@Test
	public void bootstrapWithNobodyIsReported() throws Exception {
		// The bootstrap port is free, so nobody answers there.
		PeerProcess lonely = peer(PeerProcess.freePort(), PeerProcess.freePort(), "memory");
		try {
			lonely.exited(60000);
			assertTrue(lonely.output(), lonely.output().contains("ERROR: Remote peer unavailable"));
			// The peer must end before its console starts.
			assertFalse(lonely.output(), lonely.output().contains("Wait for command>"));
		} finally {
			lonely.stop();
		}
	}

	@Test
	public void joiningPeerWithoutDatabaseReportsItAndNoConsoleStarts() throws Exception {
		int dummyPort = PeerProcess.freePort();
		PeerProcess dummy = new PeerProcess(folder.newFolder(), false, "peer.config.DummyPeer", "" + dummyPort);
		File dir = folder.newFolder();
		Map<String, String> values = new HashMap<String, String>();
		values.put("localPort", "" + PeerProcess.freePort());
		values.put("remoteIP", "127.0.0.1");
		values.put("remotePort", "" + dummyPort);
		// This database path does not exist in the fresh folder.
		values.put("dbdbid", "database/missing");
		PeerProcess.config(dir, values);
		try {
			Thread.sleep(2000);
			PeerProcess peer = new PeerProcess(dir, true, "peer.StartPeerWG");
			try {
				peer.exited(60000);
				assertTrue(peer.output(), peer.output().contains("ERROR: Coulnd't connect to database"));
				assertFalse(peer.output(), peer.output().contains("Wait for command>"));
			} finally {
				peer.stop();
			}
		} finally {
			dummy.stop();
		}
	}

	@Test
	public void persistentStorageKeepsPostsOverRestart() throws Exception {
		// The storage lives at a fixed path outside the temporary folder. It is deleted before and
		// after, so each run starts empty.
		File storage = new File("/var/tmp/MinervaStorage");
		deleteTree(storage);
		// a database with one attribute=value pair, made before the peer opens it
		File dir = folder.newFolder();
		// The database is created in the peer's own folder, where its config looks for it.
		Connection c = DriverManager.getConnection("jdbc:derby:" + new File(dir, "database/minerva") + ";create=true", "minerva", "minerva");
		Statement s = c.createStatement();
		s.execute("CREATE TABLE P2P_ATTRIBUTES (ATTNAME VARCHAR(255) NOT NULL, ATTVALUE VARCHAR(255) NOT NULL, URL VARCHAR(3000) NOT NULL, "
				+ "DOCID BIGINT NOT NULL, PEERID VARCHAR(30) NOT NULL, EMAIL VARCHAR(255) NOT NULL)");
		s.execute("INSERT INTO P2P_ATTRIBUTES VALUES ('TAG', 'beach', 'http://example.org/1', 1, 'p1', 'a@example.org')");
		c.close();
		// this database alone: a shutdown of the whole engine would unload the driver for the next test
		DerbyFixture.shutdown(new File(dir, "database/minerva"));
		int port = PeerProcess.freePort();
		PeerProcess peer = peer(dir, port, 0, "persistant");
		try {
			peer.await("Wait for command>", 60000);
			peer.send("post");
			peer.await("posting all term related posts", 60000);
			Thread.sleep(2000);
			peer.send("exit");
			peer.exited(20000);
			// Restarted on the same folder and port, the peer can only answer from what its
			// storage kept.
			peer = peer(dir, port, 0, "persistant");
			peer.await("Wait for command>", 60000);
			peer.send("query: tag=beach");
			peer.await("Recieved 1 posts", 30000);
		} finally {
			peer.stop();
			deleteTree(storage);
		}
	}

	/**
	 * Children go first, since a directory must be empty before it can be deleted. listFiles gives
	 * null for a plain file or a missing path.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
