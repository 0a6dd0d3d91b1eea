/*
 * Sends search queries either to a remote RMI server or through the peer-to-peer global query
 * processor. The synchronous calls flatten a compound query into one MinQuery, set its result
 * limits and call the RMI server. If that call throws RemoteException, they re-resolve the server
 * from the stored IP and port and retry once. The asynchronous overloads run the query on a new
 * thread through the global query processor, picking term-only, random-access or
 * term-and-attribute execution from the query's Minerva mode. setQueryRouting rebuilds that
 * processor around one of twelve peer-list merging algorithms, so setAdditionalParameter must run
 * before it when the chosen algorithm reads that value.
 */
package search.minervapi;

import eu.sapir.search.CompoundQuery;
import eu.sapir.search.Query;
import eu.sapir.search.QueryProcessor;
import eu.sapir.search.ResultList;

import indexing.pastryindex.PastPostInterface;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import networking.exceptions.UnknownEventException;
import networking.management.Log4Us;
import networking.minervapi.MinEventHandler;

import peer.events.EventManagerRegistry;

import rice.p2p.past.gc.GCPastImpl;

import rmi.ReceiveMessageInterface;

import search.query.CreateQuery;
import search.queryprocessing.global.Merger;
import search.queryprocessing.global.PastGlobalQueryProcessor;
import search.queryprocessing.global.queryrouting.AttPeerListMerger;
import search.queryprocessing.global.queryrouting.CORI1;
import search.queryprocessing.global.queryrouting.CORI2;
import search.queryprocessing.global.queryrouting.CORI3;
import search.queryprocessing.global.queryrouting.DFmaxTF;
import search.queryprocessing.global.queryrouting.GLOSS1;
import search.queryprocessing.global.queryrouting.GLOSS3;
import search.queryprocessing.global.queryrouting.LMofCallan;
import search.queryprocessing.global.queryrouting.LMofCallan2;
import search.queryprocessing.global.queryrouting.LMofXuCroft;
import search.queryprocessing.global.queryrouting.LMplusGLOSS;
import search.queryprocessing.global.queryrouting.MIBasedWeightsPlusCORI2;
import search.queryprocessing.global.queryrouting.Union;
import search.queryprocessing.global.resultmerging.LocalScoreMerger;
import search.queryprocessing.local.LocalQueryProcessorInterface;
import search.queryprocessing.results.AVResultList;

/**
 * The is the client side of our Minerva Network. It provides methods to
 * communicate with the network.
 * 
 */
public class MinQueryProcessor implements QueryProcessor {
	/**
	 * Remote stub used by both synchronous query paths; reConnectRmi replaces it after looking it
	 * up again in the registry.
	 */
	private ReceiveMessageInterface rmiServer;
	private Registry registry;

	/**
	 * Replaced wholesale by setQueryRouting, so callers holding the old instance keep using the
	 * old routing algorithm.
	 */
	public PastGlobalQueryProcessor globalQueryProcessor;
	public LocalQueryProcessorInterface localQueryProcessor;
	public LocalQueryProcessorInterface attLocalQueryProcessor;
	/**
	 * Passed into some routing algorithms only when setQueryRouting builds them, so changing it
	 * later has no effect until setQueryRouting is called again.
	 */
	public double additional = 0;
	/**
	 * Supplies the query manager, the maximum number of peers to ask and the event registry; the
	 * empty constructor leaves it null.
	 */
	private MinEventHandler minervaEventHandler;
	private GCPastImpl pastApp;
	private Set<String> knownAttributes;
	
	// Information about the global server
	private String IP;
	private int Port;

	/**
	 * Neither the RMI server nor the global query processor is set here; they must be supplied
	 * through setRmiServer or reConnectRmi, and setGlobalQueryProcessor or setQueryRouting, before
	 * queries run.
	 */
	public MinQueryProcessor(GCPastImpl pastApp, MinEventHandler minervaEventHandler) {
		this.pastApp = pastApp;
		this.minervaEventHandler = minervaEventHandler;
	}

	/**
	 * Empty constructor
	 */
	public MinQueryProcessor() {
	}

	/**
	 * This methods execute a query and waits and return the result of that
	 * query...
	 * 
	 */
	public ResultList executeQuery(Query Q, int from, int numResults) {


		MinQuery minervaQuery = null;

		if (Q != null) {
			if (Q instanceof CompoundQuery) {

				// Sub-query strings are joined with single spaces, so sub-queries "red" and "car"
				// give "red car". The feature group, mode, range, type and weight are copied from
				// the last sub-query only.
				Collection<? extends Query> subqueries = ((CompoundQuery) Q).getQueries();
				String queryString = "";
				String space = "";
				Query subquery = null;

				Iterator iter = subqueries.iterator();
				while (iter.hasNext()) {
					subquery = (Query) iter.next();
					queryString += space + subquery.getQueryString();
					space = " ";
				}
				
				// subquery stays null only when the compound query has no sub-queries, in which
				// case no MinQuery is built.
				if (subquery != null) {
					CreateQuery createQuery = new CreateQuery();
					minervaQuery = createQuery.start(queryString);
					minervaQuery.setFeatureGroup(subquery.getFeatureGroup());
					minervaQuery.setMode(subquery.getMode());
					minervaQuery.setRange(subquery.getRange());
					minervaQuery.setType(subquery.getType());
					minervaQuery.setWeight(subquery.getWeight());
				}

			} else {
				// A non-compound query must already be a MinQuery, otherwise the cast throws
				// ClassCastException.
				minervaQuery = (MinQuery) Q;
			}

			MinQuery query = minervaQuery;
			// Both limits cover everything up to the end of the requested window. With from 20 and
			// numResults 10, they become 30 and the starting index is 20.
			query.setMaxNumberOfGlobalResults(numResults + from);
			query.setMaxNumberOfLocalResults(numResults + from);
			query.setFromIndice(from);

			try {
				// Submitting and fetching are two remote calls, and the results are looked up by
				// the query string.
				rmiServer.processQuery(query, numResults);
				return rmiServer.getResults(query.getQueryString());
			} catch (RemoteException e1) {
				e1.printStackTrace();
				try {
					reConnectRmi();
					rmiServer.processQuery(query, numResults);
					return rmiServer.getResults(query.getQueryString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}
		// Reached for a null query and when both RMI attempts fail.
		return null;
	}

	/**
	 * This method executes the query asynchronously in a new thread and waits
	 * one second before returning.
	 * 
	 */
	public void executeQuery(Query Q, int numResults) {
		final MinQuery query = (MinQuery) Q;
		Thread thread = new Thread() {
			public void run() {
				if (query.getMinervaMode() == 1 || query.getMinervaMode() == 2) {
					MinQueryProcessor.this.executeGlobalQuery(query);
				}
				if (query.getMinervaMode() == 3) {
					MinQueryProcessor.this.executeAttributeQuery(query, query.getAttributes());
				}
			}
		};
		thread.start();

		try {
			// The one-second sleep does not wait for the thread to finish, so the query may still
			// be running when this returns. An interruption only prints a message.
			Thread.sleep(1000);
		} catch (Exception e) {
			System.out.println("ERROR when processing the query");
		}
	}

	/**
	 * This methods execute a query and waits and return the result of that
	 * query...
	 * 
	 */
	public ResultList executeRandomAccessQuery(Query Q, String[] contentObjectIds) {
		
		
		MinQuery minervaQuery = null;

		if (Q != null) {
			if (Q instanceof CompoundQuery) {

				Collection<? extends Query> subqueries = ((CompoundQuery) Q).getQueries();
				String queryString = "";
				String space = "";
				Query subquery = null;

				Iterator iter = subqueries.iterator();
				while (iter.hasNext()) {
					subquery = (Query) iter.next();
					queryString += space + subquery.getQueryString();
					space = " ";
				}
				
				if (subquery != null) {
					CreateQuery createQuery = new CreateQuery();
					minervaQuery = createQuery.start(queryString);
					minervaQuery.setFeatureGroup(subquery.getFeatureGroup());
					minervaQuery.setMode(subquery.getMode());
					minervaQuery.setRange(subquery.getRange());
					minervaQuery.setType(subquery.getType());
					minervaQuery.setWeight(subquery.getWeight());
				}

			} else {
				minervaQuery = (MinQuery) Q;
			}



			try {
				rmiServer.processRandomAccessQuery(minervaQuery, contentObjectIds);
				return rmiServer.getResults(minervaQuery.getQueryString());
			} catch (RemoteException e) {
				e.printStackTrace();
				// Same single reconnect-and-retry as executeQuery; a second failure returns null.
				try {
					reConnectRmi();
					rmiServer.processRandomAccessQuery(minervaQuery, contentObjectIds);
					return rmiServer.getResults(minervaQuery.getQueryString());
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
				
			}
		}
		return null;

	}

	/**
	 * This method executes the random access query asynchronously in a new
	 * thread and waits one second before returning.
	 * 
	 */
	public void executeRandomAccessQuery(Query Q, String[] contentObjectIds, int numResults) {
		final MinQuery query = (MinQuery) Q;
		// Both limits are ten above the request, so numResults 5 gives limits of 15.
		query.setMaxNumberOfGlobalResults(numResults + 10);
		query.setMaxNumberOfLocalResults(numResults + 10);
		// The parameter is copied into a final local so the anonymous thread class can read it.
		final String[] Ids = contentObjectIds;

		Thread thread = new Thread() {

			public void run() {

				if (query.getMinervaMode() == 1 || query.getMinervaMode() == 2) {
					MinQueryProcessor.this.executeGlobalRandomAccessQuery(query, Ids);
				}

				// Mode 3 runs the attribute query and ignores the content object ids.
				if (query.getMinervaMode() == 3) {
					MinQueryProcessor.this.executeAttributeQuery(query, query.getAttributes());
				}
			}

		};

		thread.start();

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			System.out.println("ERROR when processing the query");
		}
	}

	/**
	 * Just execute the Query using a PeerListMerging mechanism.
	 * 
	 */
	public Object executeGlobalQuery(MinQuery query) {
		if (query == null) {
			System.out.println("executeGlobalQuery -> query is null");
			return null;
		}
		// execute only based on terms
		return globalQueryProcessor.executeQueryWithTermsOnly(query, minervaEventHandler.getQueryManager());

	}

	/**
	 * Just execute the random access Query using a PeerListMerging mechanism.
	 * 
	 */
	public Object executeGlobalRandomAccessQuery(MinQuery query, String[] contentObjectIds) {
		if (query == null) {
			System.out.println("executeGlobalQuery -> query is null");
		}
		return globalQueryProcessor.executeRandomAccessQuery(query, contentObjectIds, minervaEventHandler.getQueryManager());

	}

	/**
	 * Execute a query based on terms and attributes.
	 */
	public Object executeAttributeQuery(MinQuery queryT, MinQuery queryA) {
		return globalQueryProcessor.executeQueryWithTermsAndAttributes(queryT, queryA, minervaEventHandler.getQueryManager());
	}

	
	
	public LocalQueryProcessorInterface getLocalQueryProcessor() {
		return localQueryProcessor;
	}

	public void setLocalQueryProcessor(LocalQueryProcessorInterface localQueryProcessor) {
		this.localQueryProcessor = localQueryProcessor;
		// the event handler answers the queries of other peers with it
		minervaEventHandler.localQueryProcessor = localQueryProcessor;
	}

	public PastGlobalQueryProcessor getGlobalQueryProcessor() {
		return globalQueryProcessor;
	}

	public void setGlobalQueryProcessor(PastGlobalQueryProcessor globalQueryProcessor) {
		this.globalQueryProcessor = globalQueryProcessor;
	}

	/**
	 * Fetches the attribute-value postings stored for the document id's decimal string and returns
	 * the value of the first posting whose attribute equals the given name. The match is
	 * case-sensitive, and an empty string is returned when nothing matches. The attribute argument
	 * must be non-null because equals is called on it.
	 */
	public String checkAttValue(String attribute, long docid) {
		String value = "";
		String docId = Long.toString(docid);
		List list = globalQueryProcessor.lookupAV(docId);

		for (int i = 0; i < list.size(); i++) {
			PastPostInterface pp = (PastPostInterface) list.get(i);
			if (attribute.equals(pp.getAttribute())) {
				value = pp.getAttributeValue();
				break;
			}
		}

		return value;
	}

	/**
	 * Depends on a global query processor already being set.
	 */
	public String getRoutingType() {
		return globalQueryProcessor.getPeerListMerger().getPeerListMergingAlgorithmName();
	}

	public void setAdditionalParameter(double add) {
		additional = add;
	}

	public double getAdditionalParameter() {
		return additional;
	}

	/**
	 * Retrieves the attribute-value list for the URL and document, logs its size, and clears the
	 * handler's isOpenForQueryResult flag. It then dispatches the list as an INCOMING_AV_List
	 * event tagged with the document id. Dispatch errors are printed and swallowed.
	 */
	public void getAV(String url, String docid) {
		AVResultList avList = globalQueryProcessor.RetrieveAV(url, docid);
		Log4Us.info(" getAV " + avList.size());
		try {
			minervaEventHandler.isOpenForQueryResult = false;
			minervaEventHandler.getRegistry().handleEvent(EventManagerRegistry.INCOMING_AV_List, avList, docid);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnknownEventException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every case builds a fresh processor with the same LocalScoreMerger and AttPeerListMerger;
	 * the cases differ only in the peer-list algorithm. Most algorithms take the handler's maximum
	 * peers, 65000L and true. Cases 3, 4, 5 and 9 also receive additional, and Union takes no
	 * arguments.
	 */
	public void setQueryRouting(int index) {
		switch (index) {
		case 0:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new CORI1(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to CORI 1");
			break;

		case 1:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new CORI2(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to CORI 2");
			break;

		case 2:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new CORI3(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to CORI3");
			break;

		case 3:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new DFmaxTF(minervaEventHandler.getMaxPeersToAsk(), true, additional), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to PeerListMergerPostScoreSum alpha");
			break;

		case 4:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new GLOSS1(minervaEventHandler.getMaxPeersToAsk(), 65000L, true, additional), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to GLOSS 1");
			break;

		case 5:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new GLOSS3(minervaEventHandler.getMaxPeersToAsk(), 65000L, true, additional), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to GLOSS 3");
			break;

		case 6:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new LMofCallan(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to LM Callan 2002");
			break;

		case 7:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new LMofCallan2(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to LMofCallan2");
			break;

		case 8:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new LMofXuCroft(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to LM XuCroft");
			break;

		case 9:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new LMplusGLOSS(minervaEventHandler.getMaxPeersToAsk(), 65000L, true, additional), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to LMplusGLOSS");
			break;

		case 10:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new MIBasedWeightsPlusCORI2(minervaEventHandler.getMaxPeersToAsk(), 65000L, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to MIBasedWeightsPlusCORI2");
			break;
		case 11:
			globalQueryProcessor = new PastGlobalQueryProcessor(pastApp, new Merger(new Union(), new LocalScoreMerger(), new AttPeerListMerger()), minervaEventHandler);
			Log4Us.debug("set query routing to Union of all Lists, removing duplicates");
			break;
		// Any index outside 0 to 11 leaves the current global processor unchanged and logs
		// nothing.
		default:
		}

	}
	
	/* SET REGISTRY AND RMI SERVER */
	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void setRmiServer(ReceiveMessageInterface rmiServer) {
		this.rmiServer = rmiServer;
	}

	/**
	 * Only stores the coordinates; no connection is made until reConnectRmi runs.
	 */
	public void setRmiCoordinates(String IP, int Port) {
		this.IP = IP;
		this.Port = Port;
		
	}

	/**
	 * Looks up the name "rmiServer" in the registry at the stored IP and port. All failures are
	 * printed and swallowed, so on failure the previous stub stays in place even if the registry
	 * reference was already replaced.
	 */
	public void reConnectRmi() {
		try {
			setRegistry(LocateRegistry.getRegistry(IP, Port));
			setRmiServer((ReceiveMessageInterface) getRegistry().lookup("rmiServer"));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NotBoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
