/*
 * Tracks outstanding distributed queries, keyed by their start time in milliseconds. register
 * records how many peers were asked, and appendResults stores each non-empty peer answer and
 * counts down. Once per second the thread loop looks for queries registered at least 100 seconds
 * ago. Each such query is removed and either reported as timed out or has its stored answers
 * merged and announced through the event registry.
 */
package search.queryprocessing.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import peer.events.EventManagerRegistry;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.queryprocessing.global.ResultListMergerInterface;

public class QueryManager extends Thread {

	public static String QUERY_TIMEOUT_EVENT = "QUERY_TIMEOUT_EVENT";

	public static String QUERY_NO_PEERS_FOUND = "QUERY_NO_PEERS_FOUND";

	private ResultListMergerInterface resultMerger;

	/**
	 * Per-query record holding the query, the number of answers still awaited, the answer lists
	 * received so far and, for random-access queries, the content object IDs.
	 */
	private static class QueryInformation {
		private MinQuery query;

		private int asked;

		private Vector results;

		private String[] contentObjectIds;

		public QueryInformation(MinQuery query, int asked) {
			this(query, asked, new Vector());
		}

		public QueryInformation(MinQuery query, int asked, Vector results) {
			this.query = query;
			this.asked = asked;
			this.results = results;
		}

		public QueryInformation(MinQuery query, String[] contentObjectIds,
				int asked) {
			this.query = query;
			this.asked = asked;
			this.contentObjectIds = contentObjectIds;

			this.results = new Vector();
		}
	}

	/**
	 * Start times are the keys, so registering two queries with the same time keeps only the later
	 * one.
	 */
	private Map<Long, QueryInformation> map = Collections
			.synchronizedMap(new HashMap<Long, QueryInformation>());

	EventManagerRegistry registry;

	public QueryManager(EventManagerRegistry registry, ResultListMergerInterface resultMerger) {
		this.resultMerger = resultMerger;
		this.registry = registry;
	}

	public void run() {
		try {
			while (true) {
				sleep(1000);

				// start deleting every now and then
				long currentTime = System.currentTimeMillis();
				// The sweep reads a copy, so the map stays in place for results that arrive
				// meanwhile; an expired entry leaves it before its results or timeout are handed on.
				Map<Long, QueryInformation> temp;
				synchronized (map) {
					// The copy is taken under the map's own lock, which iterating a synchronized
					// map requires.
					temp = new HashMap<Long, QueryInformation>(map);
				}

				Iterator iter = temp.keySet().iterator();
				while (iter.hasNext()) {
					Long startTime = (Long) iter.next();

					MinQuery qm = temp.get(startTime).query;
					
					System.out.println("querytime: "+startTime.longValue());
					System.out.println("query.getime: "+qm.getTimeStamp());
					System.out.println("currenttime: "+currentTime);		
					
					
					System.out.println("difference: "+((startTime.longValue()-currentTime)/1000.0));
					
				

					// if the timeout is not reached then just leave the query
					// in the map otherwise delete it.
					if (startTime.longValue() + 100000 > currentTime) {
						continue;
					}
					unregister(startTime);

					System.out.println("currenttime: " + currentTime);
					System.out
							.println("difference: "
									+ ((currentTime - startTime.longValue()) / 1000.0));

					try {
						// With no stored answers, only the timeout event fires, carrying the query
						// string twice. Otherwise the merged list is sent first as incoming
						// results and then again with the timeout event.
						if (temp.get(startTime).results == null
								|| temp.get(Long.valueOf(startTime))
										.results.size() == 0) {
							
							registry.handleEvent(QUERY_TIMEOUT_EVENT, temp.get(startTime).query
									.getQueryString(), temp.get(startTime).query
									.getQueryString());
						} else {
							// resultMerger has to merge the MinResultList
							// Vector into one MinResultList
							MinResultList finalResultList = resultMerger
									.mergeQueryResultObjectLists(temp.get(
											startTime).results, temp.get(
											startTime).query);

							registry.handleEvent(
							EventManagerRegistry.INCOMING_QUERY_RESULTS, finalResultList,
									temp.get(startTime).query.getQueryString());
							registry.handleEvent(QUERY_TIMEOUT_EVENT, finalResultList, temp.get(startTime).query.getQueryString());
								
						}

						System.out.println("unregister query " + startTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The query must still be registered; for a missing key, map.get returns null and the field
	 * access throws a NullPointerException, as in the getters below.
	 */
	public MinQuery getQuery(long startTime) {
		return map.get(startTime).query;
	}

	public String[] getContentObjectIds(long startTime) {
		return map.get(startTime).contentObjectIds;
	}

	/**
	 * True while the entry has neither timed out nor been unregistered.
	 */
	public boolean isAlive(long startTime) {
		if (map.get(startTime) != null) {
			return true;
		} else {
			return false;
		}
	}

	public Vector getResults(long startTime) {
		return map.get(startTime).results;
	}

	/**
	 * Every call counts as one answer, even when the list is empty, but only lists with a positive
	 * estimated result count are stored. With asked at 3, the calls return false, false, true, and
	 * the last call leaves the stored count at 1.
	 */
	public boolean appendResults(long startTime, MinResultList list) {
		// no locking here
		int asked = map.get(startTime).asked;
		if (list.getEstimatedNumResults() > 0)
			map.get(startTime).results.add(list);
		asked--;
		if (asked == 0) {
			return true;
		} else {
			map.get(startTime).asked = asked;
			return false;
		}
	}

	public void register(long startTime, MinQuery query, int peersAsked) {
		System.out.println("registering query " + startTime);
		QueryInformation qinfo = new QueryInformation(query, peersAsked);
		map.put(Long.valueOf(startTime), qinfo);
	}

	public void register(long startTime, MinQuery query,
			String[] contentObjectIds, int peersAsked) {
		System.out.println("registering query " + startTime);
		QueryInformation qinfo = new QueryInformation(query, contentObjectIds,
				peersAsked);
		map.put(Long.valueOf(startTime), qinfo);
	}

	public void unregister(long startTime) {
		map.remove(Long.valueOf(startTime));
	}

}
