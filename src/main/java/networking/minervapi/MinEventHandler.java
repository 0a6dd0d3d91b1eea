/*
 * Runs as the Pastry application named "minerva" on a node: deliver receives messages routed to it
 * and either answers a remote query or collects results for a query this peer issued. Incoming
 * requests are logged, announced through the REQUEST event, run by the local query processor,
 * stamped with this peer's email and descriptor, and sent back to the requester tagged with the
 * query's timestamp. Incoming results are matched by that timestamp to a live query in the
 * QueryManager. Once the query is done, its lists are merged by the current merger, paged or
 * filtered, and published to the RMI server (when one is set) and the INCOMING_QUERY_RESULTS
 * event. The handler shares its EventManagerRegistry with the QueryManager, and descriptor and
 * localQueryProcessor must be assigned from outside before requests arrive.
 */
package networking.minervapi;

import eu.sapir.networking.EventHandler;

import indexing.minervapi.MinTargetObject;
import indexing.pastryindex.messages.DocumentSourceRequestMessage;
import indexing.pastryindex.messages.Mode3QueryRequestMessage;
import indexing.pastryindex.messages.QueryExecutionRequestMessage;
import indexing.pastryindex.messages.QueryResultMessage;
import indexing.pastryindex.messages.exceptions.UnknownMessageTypeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import networking.exceptions.UnknownEventException;
import networking.management.Log4Us;
import networking.pastry.messages.CreateMessage;
import networking.pastry.messages.MessageObject;
import networking.pastry.messages.RandomAccessQueryResultMessage;
import networking.pastry.messages.RandomAccessRequestMessage;

import peer.events.EventManager;
import peer.events.EventManagerRegistry;

import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.RouteMessage;
import rice.pastry.PastryNode;

import rmi.RmiServer;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.queryprocessing.global.ResultListMergerInterface;
import search.queryprocessing.global.resultmerging.CORIMerger;
import search.queryprocessing.global.resultmerging.LocalScoreMerger;
import search.queryprocessing.global.resultmerging.RTFDFMerger;
import search.queryprocessing.global.resultmerging.TFIDFMerger;
import search.queryprocessing.local.LocalQueryProcessorInterface;
import search.queryprocessing.manager.QueryManager;
import search.queryprocessing.results.ResultControl;

/***************************************************************************** 
 * This class acts as a glue between the Pastry and Minerva specific layers. 
 * It handles the query request and query result messages delivered by Pastry
 * and it uses functions from the MinConnection and MinPeerDescriptor classes.
 * <p>
 * MinEventHandler(PastryNode, int, String)<br>
 * void register(String, EventManager)<br>
 * void showMode2Result(MinResultList, MinQuery)<br>
 * void showFinalResult(Vector, MinQuery)<br>
 * MinResultList mergeResultList(Vector, MinQuery, boolean)<br>
 * void showFinalResult(Vector, MinQuery, String[])<br>
 * MinResultList getCachedResults(MinQuery, int, int)<br>
 * void setResultMerger(int)<br>
 * int getMaxPeersToAsk()<br>
 * void setMaxPeersToAsk(int)<br>
 * String getResultMergerType()<br>
 * QueryManager getQueryManager()<br>
 * void setMaxPeerToWait(int)<br>
 * MinResultList getRandomAccessResults(MinResultList, String[])<br>
 * boolean getRmiUse()<br>
 * RmiServer getRmiServer()<br>
 * void setRmiServer(RmiServer)<br>
 * void handleEvent(String, Object, String)<br> 
 * void registerEventHandler()<br>
 * boolean forward(RouteMessage)<br>
 * void update(NodeHandle, boolean)<br>
 * void deliver(Id, Message)<br>
 * EventManagerRegistry getRegistry()<br>
 ******************************************************************************/

public class MinEventHandler implements eu.sapir.networking.EventHandler,
                                        rice.p2p.commonapi.Application {
    /**
     * Written into every returned result's target object as its peer id before results are sent
     * back.
     */
    public String email;
    public Endpoint endpoint;
    /**
     * Sender descriptor for outgoing result messages, also attached to each result list; nothing
     * in this class assigns it, so it has to be set externally.
     */
    public MinPeerDescriptor descriptor;
    
    
    /**
     * Runs the queries that remote peers send; all three request branches of deliver call it, so
     * it must be set before any request arrives.
     */
    public LocalQueryProcessorInterface localQueryProcessor;
    public MinConnection minervaConnection;    
    /**
     * Merged lists keyed by query string; mergeResultList keeps at most one entry, so only the
     * latest distinct query's merged list can be paged by getCachedResults.
     */
    public Map<String,MinResultList> cache;
    /**
     * Holds, for the cached query, fromIndice plus maxNumberOfGlobalResults, that is how far into
     * the merged list the first request reached.
     */
    public Map<String,Integer> querySize;
    private PastryNode pastryNode;
    private ResultListMergerInterface resultMerger;
    /**
     * Initialized at declaration so it already exists when the constructor hands it to the
     * QueryManager; the same registry carries the QueryManager's events and the events fired here.
     */
    private EventManagerRegistry registry = new EventManagerRegistry();
    public static final long QUERYTIMEOUT=100000;
	/**
	 * Set false by showMode2Result; deliver then only logs a timeout note and still processes
	 * arriving results.
	 */
	public boolean isOpenForQueryResult = true;
    /**
     * Set either by the PEER_TO_ASK event handler or by setMaxPeerToWait.
     */
    private int numberOfPeerToWait = 1;
	private int maxPeerToAsk;  
    private QueryManager queryManager;
    private MinQuery currentQuery;
    /**
     * Cleared after every publish of results.
     */
    private Vector receivedResultList = new Vector();
    private ResultControl resultControl = new ResultControl();
	private RmiServer rmiServer;
	/**
	 * Turned on only by setRmiServer and never turned off; every call on rmiServer is guarded by
	 * this flag.
	 */
	private boolean rmiUse = false;



/**
 * Registers this handler as the "minerva" application on the given Pastry node
 * and starts the query manager.
 * 
 * @param node the local Pastry node
 * @param PeersToAsk maximum number of peers to ask
 * @param email email of the local peer
 */
    public MinEventHandler(PastryNode node, int PeersToAsk, String email) throws Exception{
    	
    	this.email=email;
    	this.maxPeerToAsk = PeersToAsk;
    	this.pastryNode = node;
    	// Registration yields the endpoint that every outgoing message goes through, so it must
    	// precede building the MinConnection.
    	this.endpoint = node.registerApplication(this, "minerva");
    	resultMerger = new CORIMerger();
    	// The QueryManager receives this CORIMerger instance; setResultMerger later replaces only
    	// this class's resultMerger field.
    	queryManager = new QueryManager(registry, resultMerger);
		queryManager.start();
	    	 
		// Installs the handlers that the QueryManager's no-peers-found and timeout events reach
		// through the shared registry.
		registerEventHandler();
        minervaConnection = new MinConnection(this.endpoint);
        cache = Collections.synchronizedMap(new HashMap<String,MinResultList>());
        querySize = Collections.synchronizedMap(new HashMap<String,Integer>());
    }
        
     /**
      * Register an object for handling an event. 
      * Pre-condition: None
      * Post-condition: None
      * @param event to which to subscribe {@link String} event: {peerToAsk}
      * @param eventManager object {@link EventManager} eventmanager: implements handleEvent
      */
        public void register(String event, EventManager eventManager) {
            registry.register(event, eventManager);
        }

        /**
         * {@inheritDoc}
         */
        public EventManagerRegistry getRegistry() throws UnknownEventException, IllegalArgumentException {
            return registry;
        }

        /**
         * {@inheritDoc}
         */
        public void handleEvent(String event, Object message, String sender) throws IllegalArgumentException, UnknownEventException{
            // Dispatches to the EventManager registered for the event; here UnknownEventException
            // propagates to the caller, unlike the internal calls that catch and print it.
            registry.handleEvent(event, message, sender);
        }
        

  /**
   * Handle all the possible Messages that can be delivered
   * (1) Request Messages are used to convey requests to the local query processor
   * (2) Query result Messages are used to convey back particular query results obtained  from (some)
   * remote peers
   * Pre-condition:
   * @param id
   * @param message 
   * Post-condition: none
   */
    public void deliver(Id id, Message message){
        // Every branch runs inside this try: failures such as a null localQueryProcessor are
        // printed and swallowed, so the sender gets no reply; only the unknown-message exception
        // escapes.
        try{
            // Source requests are only logged; no reply is sent.
            if (message instanceof DocumentSourceRequestMessage){
                Log4Us.info("deliver: incoming source request!");
            }
            else if (message instanceof RandomAccessRequestMessage){
            	RandomAccessRequestMessage m_tmp = (RandomAccessRequestMessage) message;
            	// The requester's Pastry id becomes the receiver of the reply.
            	Id id_tmp = m_tmp.getFrom();
            	String request = "Incoming query : "+m_tmp.getQuery().getQueryTerm()+"\n"+
                "from "+m_tmp.getSenderEmail()
                +"\n";
            	Log4Us.info(request);
            	try {
            		// Announces the request text to REQUEST listeners; a failure here is printed
            		// and does not stop the query.
            		registry.handleEvent(EventManagerRegistry.REQUEST,request,"request");
            	} catch (IllegalArgumentException e) {
            		e.printStackTrace();
            	} catch (UnknownEventException e) {
            		e.printStackTrace();
            	}
            	// Runs the query restricted to the content object ids the requester listed.
            	MinResultList result = localQueryProcessor.executeRandomQuery(m_tmp.getQuery(),m_tmp.getContentObjectIds());
            	Iterator iter = result.iterator();
                // Stamps every returned target with this peer's email, so each hit carries the
                // peer it came from.
                while (iter.hasNext()) {
                    MinResultObject ro = (MinResultObject) iter.next();
                    ((MinTargetObject) ro.getTargetObject()).setPeerId(email);
                }
                result.setPeerDescriptor(descriptor);
                Log4Us.debug("Sending query results to "+id_tmp);
                MinPeerDescriptor receiver = new MinPeerDescriptor(id_tmp);
                // A fresh connection over the same endpoint is built per reply; this local
                // variable shadows the minervaConnection field.
                MinConnection minervaConnection = new MinConnection(this.endpoint);
                CreateMessage createMessage = new CreateMessage();
                // The query's timestamp travels back unchanged; the requester uses it as the key
                // to find the live query in its QueryManager.
                MessageObject messageObject = createMessage.RandomAccessQueryResult(result,m_tmp.getQuery().getTimeStamp());
                minervaConnection.send(descriptor, receiver, messageObject);
            }
            
            else if (message instanceof QueryExecutionRequestMessage){
                QueryExecutionRequestMessage m_tmp = (QueryExecutionRequestMessage) message;
                Id id_tmp = m_tmp.getFrom();
                                
                String request = "Incoming query : "+m_tmp.getQuery().getQueryTerm()+"\n"+
                                            "from "+m_tmp.getSenderEmail()
                                            +"\n";
                Log4Us.info(request);
                try {
                    registry.handleEvent(EventManagerRegistry.REQUEST,request,"request");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (UnknownEventException e) {
                    e.printStackTrace();
                }
                // Runs the whole query with no id restriction.
                MinResultList result = localQueryProcessor.execute(m_tmp.getQuery());
                Iterator iter = result.iterator();
                while (iter.hasNext()) {
                    MinResultObject ro = (MinResultObject) iter.next();
                    ((MinTargetObject) ro.getTargetObject()).setPeerId(email);
                }
                result.setPeerDescriptor(descriptor);
                Log4Us.debug("Sending query results to "+id_tmp);
                
                //send results to id_tmp
                MinPeerDescriptor receiver = new MinPeerDescriptor(id_tmp);
            	MinConnection minervaConnection = new MinConnection(this.endpoint);
            	CreateMessage createMessage = new CreateMessage();
                // Wrapped as QueryResult, unlike the random-access branch, and carrying the query
                // timestamp as its key.
                MessageObject messageObject = createMessage.QueryResult(result,m_tmp.getQuery().getTimeStamp());
            	minervaConnection.send(descriptor, receiver, messageObject);
            }
            else if (message instanceof Mode3QueryRequestMessage){
                Mode3QueryRequestMessage m_tmp = (Mode3QueryRequestMessage) message;
                Id id_tmp = m_tmp.getFrom();
                String request = "Incoming query : "+m_tmp.getQuery().getQueryTerm()+"\n"+
                                            "from "+m_tmp.getSenderEmail()
                                            +"\n";
                System.out.println(request);
                try {
                    registry.handleEvent(EventManagerRegistry.REQUEST,request,"request");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (UnknownEventException e) {
                    e.printStackTrace();
                }
                // Mode 3 restricts execution to the document ids carried by the request.
                MinResultList result = localQueryProcessor.execute3(m_tmp.getQuery(),m_tmp.getDocIdList());
                Iterator iter = result.iterator();
                while (iter.hasNext()) {
                    MinResultObject ro = (MinResultObject) iter.next();
                    ((MinTargetObject) ro.getTargetObject()).setPeerId(email);
                }
                System.out.println("Sending result "+result+" back to "+id_tmp);
                // Mode 3 answers use the same QueryResult reply as plain requests.
                result.setPeerDescriptor(descriptor);
                //send result back to the requesting peer
                                
                MinPeerDescriptor receiver = new MinPeerDescriptor(id_tmp);
                MinConnection minervaConnection = new MinConnection(this.endpoint);
                CreateMessage createMessage = new CreateMessage();
                MessageObject messageObject = createMessage.QueryResult(result,m_tmp.getQuery().getTimeStamp());
                minervaConnection.send(descriptor, receiver, messageObject);

            }
            else if (message instanceof QueryResultMessage){
            	QueryResultMessage m_tmp = (QueryResultMessage) message;
                String sender = m_tmp.getSendNodeID(); // pastry-specific identifier (String..)
                System.out.println("deliver: incoming query results from: ("+sender+") "+m_tmp.getFromEmail());
                MinResultList resultList = m_tmp.getResultList();
                long querytimestamp = m_tmp.getTimeStamp();
                
                // Results for a timestamp the QueryManager no longer tracks, such as one already
                // unregistered after completion, are dropped with a message.
                if(queryManager.isAlive(querytimestamp)){
                    System.out.println("query "+querytimestamp+"is alive. resultsize = "+resultList.getEstimatedNumResults());
                    // appendResults stores the list and returns true when the QueryManager deems
                    // the query complete.
                    boolean isdone = queryManager.appendResults(querytimestamp, resultList);
                    if(isdone){           	
                	        Log4Us.debug("query "+querytimestamp+"is done");
            	        	Log4Us.debug("All results have arrived");
            	        	// All collected lists are merged and published before unregistering,
            	        	// so getResults and getQuery still find the entry.
            	        	showFinalResult(queryManager.getResults(querytimestamp),queryManager.getQuery(querytimestamp));
                	        queryManager.unregister(querytimestamp);    
                	}else{
                	    Log4Us.debug("query "+querytimestamp+"is not yet done");
                	}
                }else{
            	    System.out.println("too late: query "+querytimestamp+"is not alive");
                }

                // Only a log message: the results above were still appended even after Mode 2
                // closed the handler.
                if(!isOpenForQueryResult)
            	Log4Us.debug("Time out!! no result from this port will be displayed");
            }else if(message instanceof RandomAccessQueryResultMessage){
            	RandomAccessQueryResultMessage m_tmp = (RandomAccessQueryResultMessage) message;
                String sender = m_tmp.getSendNodeID(); // pastry-specific identifier (String..)
                System.out.println("deliver: incoming query results from "+sender);
                MinResultList resultList = m_tmp.getResultList();
                long querytimestamp = m_tmp.getTimeStamp();
				
                if(queryManager.isAlive(querytimestamp)){
                    System.out.println("query "+querytimestamp+"is alive. resultsize = "+resultList.getEstimatedNumResults());
                    MinPeerDescriptor pd = resultList.getPeerDescriptor();
                    System.out.println("MinPeerDescriptor pd "+pd); 
                    boolean isdone = queryManager.appendResults(querytimestamp, resultList);
                    if(isdone){           	
                	    Log4Us.debug("query "+querytimestamp+"is done");
                	    Log4Us.debug("All results have arrived");
                		// Random-access answers are filtered to the requested content object ids
                		// instead of paged, and are not cached.
                		showFinalResult(queryManager.getResults(querytimestamp),queryManager.getQuery(querytimestamp),queryManager.getContentObjectIds(querytimestamp));
                	    queryManager.unregister(querytimestamp);    
                	}else{
                	    Log4Us.debug("query "+querytimestamp+"is not yet done");
                	}
                }else{
            	    System.out.println("too late: query "+querytimestamp+"is not alive");
                }

                if(!isOpenForQueryResult)
            	Log4Us.debug("Time out!! no result from this port will be displayed");
            }else{
                // Any other message type is logged as fatal and raised; its fixed message text
                // lets the catch below recognize and rethrow it.
                Log4Us.fatal( new UnknownMessageTypeException("unknown message received (iN Peer.deliver)!"));
                throw new RuntimeException("unknown message received!!!");
            }
        }catch(Exception e){
        	// Matching on the exact message text singles out the exception thrown above; the null
        	// check avoids calling equals on a null message.
        	if(e instanceof RuntimeException && e.getMessage()!=null && e.getMessage().equals("unknown message received!!!"))
        		throw (RuntimeException) e;
            e.printStackTrace();
        }       

    }
    /**
     * Always lets the message be forwarded.
     */
    public boolean forward(RouteMessage message){
    	
	// Returning true lets Pastry keep routing every message through this node unchanged.
	return true;
    }
    

    /** A node has joined or left the neighborhood: nothing to do.
     */
    public void update(NodeHandle nodeHandle, boolean b){
    }
    

    private void registerEventHandler(){
        //------------------------- peerToAsk --------------------------------------------//

        register(EventManagerRegistry.PEER_TO_ASK, new EventManager(){
            public Object handleEvent(Object o, String sender) throws IllegalArgumentException {
            	// The event carries the count as a String; a non-numeric value throws
            	// NumberFormatException here, a non-String a ClassCastException.
            	numberOfPeerToWait = Integer.parseInt((String) o);
            	Log4Us.debug(sender+" "+numberOfPeerToWait);
            return null;
            }
        });

        //------------------------- no peer found ---------------------------------------//
        register(QueryManager.QUERY_NO_PEERS_FOUND, new EventManager(){
            public Object handleEvent(Object o, String sender) throws IllegalArgumentException {
            	// The sender argument names the query; an empty result list is handed to the RMI
            	// server under that name.
            	System.out.println("no suitable peers found for query " +sender);
            	if(rmiUse)rmiServer.setResults(sender,new MinResultList(null, null, null));
	           return null;
            }
        });
        
        //---------------- handle query timeout ----//
        register(QueryManager.QUERY_TIMEOUT_EVENT, new EventManager(){
            public Object handleEvent(Object o, String sender) throws IllegalArgumentException {
            	// Partial results are passed on only when the event object is a MinResultList,
            	// otherwise an empty list stands in.
            	System.out.println("too late: query "+sender);
            	// the query manager hands on the results that did come in, if any
            	if(rmiUse)rmiServer.setResults(sender,o instanceof MinResultList ? (MinResultList) o : new MinResultList(null, null, null));
            	return null;
            }
        });

    }
    
    public MinResultList mergeResultList(Vector resultlists, MinQuery query, boolean caching){

    	Log4Us.debug("Vector Size : " + receivedResultList.size());
    	// Merging is delegated to the merger chosen by setResultMerger; the whole merged list is
    	// returned, not a page.
    	MinResultList mergedResultList = this.resultMerger.mergeQueryResultObjectLists(resultlists, query);

    	// Create a caching-table
    	if(caching){
    		// An existing entry for the same query string is kept as is, so merging the same query
    		// again never refreshes the cache.
    		if (!cache.containsKey(query.getQueryString())){
    			// Both maps are cleared first, so the cache holds only the most recent distinct
    			// query.
    			cache.clear();
    	    	querySize.clear();
    	    	cache.put(query.getQueryString(), mergedResultList);
    	    	// Records the end index of the first page: fromIndice 10 and
    	    	// maxNumberOfGlobalResults 20 give 30.
    	    	querySize.put(query.getQueryString(), new Integer(query.getMaxNumberOfGlobalResults()+query.getFromIndice()));      	
    		}
    	}
    	return mergedResultList;
    }
    
    public void showFinalResult(Vector vectorofresultlists, MinQuery query){

	MinResultList mergedResultList = mergeResultList(vectorofresultlists, query,true);

	// Only the page selected by fromIndice and maxNumberOfGlobalResults is published, while the
	// full merged list stays in the cache for getCachedResults.
	MinResultList resultList = resultMerger.batchedAccess(mergedResultList, query.getFromIndice(), query.getMaxNumberOfGlobalResults());
	if(rmiUse)rmiServer.setResults(query.getQueryString(),resultList);
	try {
            // The query string serves as the sender, so listeners can tell which query the list
            // answers.
            registry.handleEvent(EventManagerRegistry.INCOMING_QUERY_RESULTS, resultList, query.getQueryString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnknownEventException e) {
            e.printStackTrace();
        }
        receivedResultList.clear();

    }
    
    public void showFinalResult(Vector vectorofresultlists, MinQuery query, String[] contentObjectIds){

	// No caching here, so random-access results never replace the cached list of a normal query.
	MinResultList resultList = mergeResultList(vectorofresultlists, query, false);
	MinResultList randomAccessResultList = getRandomAccessResults(resultList, contentObjectIds);
	
	if(rmiUse)rmiServer.setResults(query.getQueryString(),randomAccessResultList);
	try {
            registry.handleEvent(EventManagerRegistry.INCOMING_QUERY_RESULTS, randomAccessResultList, query.getQueryString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnknownEventException e) {
            e.printStackTrace();
        }
        receivedResultList.clear();

    }
    

    /******************************************************************************* 
     * In Mode2 we do not wait and simply show the results when the first result arrives.
     ********************************************************************************/
    public void showMode2Result(MinResultList avList, MinQuery query){

		try {
			// Marks the handler closed before publishing; deliver then only logs a timeout note
			// for later results.
			this.isOpenForQueryResult=false;
    	    if(rmiUse)rmiServer.setResults(query.getQueryString(),avList);
    	    registry.handleEvent(EventManagerRegistry.INCOMING_QUERY_RESULTS, avList, query.getQueryString());
    	} catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnknownEventException e) {
            e.printStackTrace();
        }
        receivedResultList.clear();
    }
    
    public MinResultList getRandomAccessResults(MinResultList list, String[] contentObjectId)
    {
    	MinResultList finalResults = new MinResultList(list.getFeatureGroups(),list.getAggregateFunction(),list.getWeights());
        // Copies the array into a Vector for indexOf lookups; each check is linear, so the filter
        // costs results times ids.
        Vector ids = new Vector();
        for(int i=0;i<contentObjectId.length;i++){
           ids.add(contentObjectId[i]);
        }
        Iterator iter = list.iterator();
        while(iter.hasNext()){
        	MinResultObject minervaResultObject = (MinResultObject)iter.next();
        	MinTargetObject minervaTargetObject = (MinTargetObject)minervaResultObject.getTargetObject();
        	String targetObjectId = minervaTargetObject.getObjectId();
        	// Keeps input order and drops objects whose id is not listed: ids {a, c} over results
        	// a, b, c gives a, c; repeating an id in the array adds nothing.
        	if(ids.indexOf(targetObjectId)!=-1)
        		finalResults.add(minervaResultObject);
        }
        return finalResults;
    }
	
	public void setResultMerger(int index) {
		// Codes 0 to 3 select a merger; any other value leaves the current merger in place.
		switch (index) {
		case 0:
			resultMerger = new CORIMerger();
			Log4Us.debug("set result merger to CORI approach");
			break;
		case 1:
			resultMerger = new LocalScoreMerger();
			Log4Us.debug("set result merger to Union of all Lists, without removing duplicates");
			break;
		case 2:
			resultMerger = new RTFDFMerger();
			Log4Us.debug("set result merger to Simple Rtf-DF approach");
			break;
		case 3:
			resultMerger = new TFIDFMerger();
			Log4Us.debug("set result merger to Simple Tf-IDF approach");
			break;
		default:
			break;
		}
	}

	public String getResultMergerType() {
		// Reports the name from whichever merger setResultMerger last installed, CORI by default.
		return this.resultMerger.getQueryResultListMergingAlgorithmName();
	}
	
	public void setMaxPeersToAsk(int index) {
		// Stored only; nothing in this class reads it apart from getMaxPeersToAsk.
		this.maxPeerToAsk=index;
	}
	
	public int getMaxPeersToAsk() {
		return this.maxPeerToAsk;
	}
	
	public QueryManager getQueryManager(){
		return queryManager;
	}


	public void setMaxPeerToWait(int num) {
		// Same field the PEER_TO_ASK event sets; whichever runs last wins.
		numberOfPeerToWait= num;
		
	}

	public void setRmiServer(RmiServer rmiServer){
		this.rmiServer=rmiServer;
		// From now on every publish path also hands results to this server, keyed by query string.
		this.rmiUse=true;
	}
	
	public MinResultList getCachedResults(MinQuery query, int from, int numResults) {
		// Relies on mergeResultList having cached this exact query string; only the most recent
		// distinct query is present.
		MinResultList totalResultList = cache.get(query.getQueryString());
		// Paging uses the query's fromIndice and maxNumberOfGlobalResults; the from and numResults
		// arguments are not read.
		MinResultList finalResultList = resultMerger.batchedAccess(totalResultList, query.getFromIndice(), query.getMaxNumberOfGlobalResults());

		if(rmiUse)rmiServer.setResults(query.getQueryString(),finalResultList);

		try {
			registry.handleEvent(EventManagerRegistry.INCOMING_QUERY_RESULTS, finalResultList, query.getQueryString());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnknownEventException e) {
			e.printStackTrace();
		}
		receivedResultList.clear();

		// Results reach the caller only through the RMI server and the INCOMING_QUERY_RESULTS
		// event; the return value is always null.
		return null;

	}

	public RmiServer getRmiServer() {
		return rmiServer;
	}

	public boolean getRmiUse() {
		return this.rmiUse;
	}
    

}
