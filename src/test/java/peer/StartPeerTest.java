/*
 * Starts single peer processes from minimal configs and checks what each prints on a fresh
 * database, a missing database and a local port already in use.
 */
package peer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartPeerTest {
	/**
	 * A fresh folder for each test, so no test sees another's database.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Only the local port and the database id are set; the process is returned without waiting for
	 * any output.
	 */
	private PeerProcess start(String dbid) throws Exception {
		File dir = folder.newFolder();
		Map<String, String> values = new HashMap<String, String>();
		values.put("localPort", "" + PeerProcess.freePort());
		values.put("dbdbid", dbid);
		PeerProcess.config(dir, values);
		return new PeerProcess(dir, true, "peer.StartPeerWG");
	}

	@Test
	public void createsRingOnFreshDatabaseAndEndsOnExit() throws Exception {
		// Derby's create=true attribute creates the database if it is absent, so the peer starts
		// on an empty one.
		PeerProcess peer = start("database/minerva;create=true");
		try {
			peer.await("Wait for command>", 60000);
			assertTrue(peer.output(), peer.output().contains("Create Pastry ring"));
			// (?s) lets .* cross line ends, so the id line may appear anywhere in the output.
			assertTrue(peer.output(), peer.output().matches("(?s).*Peer Id of : MinervaPeer@\\S+ is: <0x[0-9A-F]+\\.\\.>.*"));
			peer.send("exit");
			peer.exited(20000);
		} finally {
			peer.stop();
		}
	}

	@Test
	public void missingDatabaseIsReportedAndNoConsoleStarts() throws Exception {
		// Without create=true the connection to the absent database fails, and the process must
		// exit without reaching its prompt.
		PeerProcess peer = start("database/missing");
		try {
			peer.exited(60000);
			assertTrue(peer.output(), peer.output().contains("ERROR: Coulnd't connect to database"));
			assertTrue(peer.output(), !peer.output().contains("Wait for command>"));
		} finally {
			peer.stop();
		}
	}

	@Test
	public void takenPortIsReported() throws Exception {
		try (java.net.ServerSocket taken = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			File dir = folder.newFolder();
			Map<String, String> values = new HashMap<String, String>();
			values.put("localPort", "" + taken.getLocalPort());
			PeerProcess.config(dir, values);
			PeerProcess peer = new PeerProcess(dir, true, "peer.StartPeerWG");
			try {
				peer.exited(60000);
				assertTrue(peer.output(), peer.output().contains("ERROR: Local port not available"));
			} finally {
				peer.stop();
			}
		}
	}
}
