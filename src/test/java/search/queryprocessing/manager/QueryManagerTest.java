package search.queryprocessing.manager;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import search.minervapi.MinQuery;

public class QueryManagerTest {
	/** A result that comes while the manager sweeps for timed-out queries still finds its query. */
	@Test
	public void queryStaysAliveWhileTheManagerSweeps() throws Exception {
		QueryManager manager = new QueryManager(null, null);
		long start = System.currentTimeMillis();
		manager.register(start, new MinQuery("beach"), 2);
		// Daemon, so the manager thread cannot keep the JVM alive after the test.
		manager.setDaemon(true);
		manager.start();
		// Checks for 2.5 s that the query is never dropped while the manager sweeps.
		while (System.currentTimeMillis() < start + 2500)
			assertTrue(manager.isAlive(start));
	}
}
