/*
 * Looks up keyword and attribute posts in a PAST distributed store and turns them into either a
 * set of peers to query or an attribute result list built directly from the posts. For term
 * queries, each keyword's post list is fetched on its own thread, and the Merger turns the
 * term-to-list map into a peer list. The query is then registered with the QueryManager under its
 * timestamp with the peer count, and a message is sent to each peer through the event handler's
 * connection. For attribute queries, each key's posts are fetched, intersected by document id and
 * wrapped into a MinResultList. Every PAST lookup is asynchronous and is made blocking by polling
 * a flag that its continuation sets. Term lookups also add to the static set of known attributes
 * on MinervaPeer.
 */
package search.queryprocessing.global;

import contentmanagement.minervapi.MinFeatureGroup;

import indexing.minervapi.MinTargetObject;
import indexing.pastryindex.MinervaPastContent;
import indexing.pastryindex.PastPostInterface;
import indexing.pastryindex.PastPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import networking.exceptions.UnknownEventException;
import networking.minervapi.MinEventHandler;
import networking.minervapi.MinPeerDescriptor;
import networking.pastry.messages.CreateMessage;
import networking.pastry.messages.MessageObject;

import peer.MinervaPeer;
import peer.config.Log4Us;
import peer.events.EventManagerRegistry;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.past.Past;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.query.KeywordObject;
import search.queryexpansion.ExpansionTerm;
import search.queryprocessing.manager.QueryManager;
import search.queryprocessing.results.AVResultList;

/**
 * This global query processor collects post lists for each query term via PAST
 * and then merges all postlists into a single peer list.
 *
 */
public class PastGlobalQueryProcessor 
{
    

    /** the Past service to retrieve Post objects */
    private Past past;

    /** merger that combine merges post lists into peer lists */
    private Merger merger;

    
    /**
     * Used to fire events and show mode 2 results; its connection, its own descriptor and its
     * email are used when sending messages and building expanded queries.
     */
    private MinEventHandler minervaEventHandler;
    
    /**
     * The merger is stored as given and must be non-null before any peer-list merge or merger
     * getter or setter is called, since those all delegate to it.
     */
    public PastGlobalQueryProcessor(Past past, Merger merger,MinEventHandler minervaEventHandler)
    {
        this.past = past;
        this.merger = merger;
        this.minervaEventHandler = minervaEventHandler;
    }
    
    
    public void setResultListMerger(ResultListMergerInterface rlm)
    {
        // Stored on the merger, so the setting lasts across queries until it is replaced here or
        // setMerger swaps the whole merger.
        merger.setResultListMerger(rlm);
    }

    public ResultListMergerInterface getResultListMerger()
    {
        return merger.getResultListMerger();
    }

    public void setPeerListMerger(PeerListMergerInterface plm)
    {
        merger.setPeerListMerger(plm);
    }

    public PeerListMergerInterface getPeerListMerger()
    {
        return merger.getPeerListMerger();
    }

	/**
	 * This method is only a stub. Simply throws an
	 * {@link UnsupportedOperationException},because we need a {@link QueryManager}.
	 */
    public MinResultList execute(MinQuery query)
    {
        throw new UnsupportedOperationException("use public QueryResultList execute(Query query, EventManagerRegistry registry) ");
    }

    /**
     * Mode 1 resolves peers from term posts, registers the query and sends it, then returns null
     * because answers are not gathered here. Mode 2 runs the attribute search and returns its
     * list. Any other mode returns null without doing anything.
     */
    public MinResultList executeQueryWithTermsOnly(MinQuery query,QueryManager manager)
    {
    	System.out.println("start processing the query "+query.getQueryString());
		
        if(query.getMinervaMode()==1)
        {
            Log4Us.debug("[SimpleGlobalQueryProcessor]: Starting to execute query...");
            if(query == null){
                Log4Us.debug("QueryResultList -> query is null");
                return null;
            }
            
            // Each entry is an Object[] holding the peer descriptor at index 1, which is the
            // layout sendQuery reads.
            List peerList = getMergedPeerList(query);
            // With no peers, QUERY_NO_PEERS_FOUND is fired with the query string, and the method
            // returns before anything is registered or sent.
            if(peerList.size()==0)
    		{
                try
                {
                    minervaEventHandler.handleEvent(QueryManager.QUERY_NO_PEERS_FOUND,null,query.getQueryString());
                } catch (IllegalArgumentException e)
                {
                    Log4Us.fatal(e);
                } catch (UnknownEventException e)
                {
                    Log4Us.fatal(e);
                }
    			return null;
    		}
    		// Registration happens before any message is sent, keyed by the query timestamp and
    		// carrying the number of peers the query goes to.
    		manager.register(query.getTimeStamp(), query, peerList.size());

            try
            {
                // The routing event carries the chosen peer list; any failure here is only logged
                // and does not stop the sending.
                minervaEventHandler.handleEvent(EventManagerRegistry.routingEvent,peerList,"");
            } catch (Exception e) {
                Log4Us.fatal(e+"");
            } 


            
//          1. setzte queryExpansion auf false
            query.setQueryExpansion(false);
            query.setMaxNumberOfExpansionTerms(10);
            int numberOfPeersForQueryExpansion = 1;
            
//          2. falls QE aktiv diese aus
            
            if (query.isQueryExpansion()) {
                query = expandQuery(query, peerList, numberOfPeersForQueryExpansion, query.getMaxNumberOfExpansionTerms());
                
                // Reset Query Expansion Parameters
                query.setQueryExpansion(false);
            }

//          3. sende query an alle peers
            sendQuery(query,peerList);

        }
        // Attributen suche
        else if(query.getMinervaMode()==2)
        {
            // Mode 2 does not use the QueryManager: the result is built locally from PAST posts,
            // shown through the event handler and also returned.
            MinResultList resultList=  executeQueryWithAttributesOnly (query);
            minervaEventHandler.showMode2Result(resultList,query);
            return resultList;
        }
        return null;
    }
    
    /**
     * very similar to query with terms, but all postlists AND'ed together and postlists for the results
     * @param query
     * @return 
     */
    public MinResultList executeQueryWithAttributesOnly (MinQuery query){
        Log4Us.debug("Global Query mode 2");
        if(query == null){
            Log4Us.debug("Query == null!!!");
            return null;
        }

        // Each keyword is treated as an attribute key; its posts are looked up, and the lists are
        // intersected by document id when there is more than one key.
        List postList = getAVPosts(query);
        
        MinResultList resultList=getAVResultList(postList);
        return resultList;
    }
    
    public MinResultList executeQueryWithTermsAndAttributes(MinQuery queryT,MinQuery queryA,QueryManager manager)
    {
        // Combined mode: peers are chosen from the posts for queryT's terms, and the document ids
        // found by queryA's attribute search travel with queryT to those peers.
        List peerList = getMergedPeerList(queryT);
        Log4Us.debug("peerList size "+peerList.size());
		// Unlike the terms-only path, there is no return here, so the attribute search,
		// registration with a count of zero and sending still run.
		if(peerList.size()==0)
		{
            try
            {
                minervaEventHandler.handleEvent(QueryManager.QUERY_NO_PEERS_FOUND,null,queryT.getQueryString());
            } catch (IllegalArgumentException e)
            {
                Log4Us.fatal(e);
            } catch (UnknownEventException e)
            {
                Log4Us.fatal(e);
            }
		}
		
		MinResultList listA=  executeQueryWithAttributesOnly (queryA);
		
		manager.register(queryT.getTimeStamp(), queryT, peerList.size());
	
		List docIdList= new LinkedList();
		// Reads ids from the first getEstimatedNumResults entries of listA, so it relies on that
		// estimate not exceeding the entries the list holds. Each id becomes a string in the
		// message.
		for(int i=0; i<listA.getEstimatedNumResults();i++)
		{
			docIdList.add(((MinTargetObject)listA.getResultObject(i).getTargetObject()).getId()+"");
		}
		// The method returns null; the attribute list is only used to supply document ids.
		sendQueryMode3(queryT,peerList, docIdList);
	
		return null;
    }

    
    /**
     * Follows the mode 1 flow of executeQueryWithTermsOnly. Here, though, the peers come from the
     * merger's random-access list, whose entries are plain MinPeerDescriptor objects, and the
     * content object ids are both registered and sent with the query.
     */
    public MinResultList executeRandomAccessQuery(MinQuery query, String [] contentObjectIds, QueryManager manager)
    {
    	System.out.println("start processing with random access");
		
        if(query.getMinervaMode()==1)
        {
            Log4Us.debug("[SimpleGlobalQueryProcessor]: Starting to execute query...");
            if(query == null){
                Log4Us.debug("QueryResultList -> query is null");
                return null;
            }
            
            List peerList = getRandomAccessMergedPeerList(query);
            if(peerList.size()==0)
    		{
                try
                {
                    minervaEventHandler.handleEvent(QueryManager.QUERY_NO_PEERS_FOUND,null,query.getQueryString());
                } catch (IllegalArgumentException e)
                {
                    Log4Us.fatal(e);
                } catch (UnknownEventException e)
                {
                    Log4Us.fatal(e);
                }
    			return null;
    		}
    		// The content object ids are registered together with the query, so the manager has
    		// them alongside the timestamp and peer count.
    		manager.register(query.getTimeStamp(), query, contentObjectIds, peerList.size());

            try
            {
                minervaEventHandler.handleEvent(EventManagerRegistry.routingEvent,peerList,"");
            } catch (Exception e) {
                Log4Us.fatal(e+"");
            } 
            
            for(int i=0;i<peerList.size();i++)
            {
            	// Prints each chosen peer's email and id to standard output.
            	System.out.println("email: "+ ((MinPeerDescriptor)peerList.get(i)).getEmail());
            	System.out.println("Id: "+ ((MinPeerDescriptor)peerList.get(i)).getId());
            }
                        
//          send query to all peers
            sendRandomAccessQuery(query,peerList,contentObjectIds);

        }
        // Attributen suche
        else if(query.getMinervaMode()==2)
        {
            MinResultList resultList=  executeQueryWithAttributesOnly (query);
            minervaEventHandler.showMode2Result(resultList,query);
            return resultList;
        }
        return null;
    }


    /**
     * Builds its entries from listA alone: each distinct target id becomes a String[] {null, id},
     * with nothing in slot 0, and listT only has its size printed. For example, ids 7, 7 and 9
     * give two entries. Entry order follows HashSet iteration, not listA's order.
     */
    public List mode3MergePeerList(List listT, MinResultList listA)
	{
    	List mergedList = new ArrayList();
		System.out.println("listT size " + listT.size());
		System.out.println("listA size " + listA.getEstimatedNumResults());
    	Set set = new HashSet();
    	for (int j = 0; j < listA.getEstimatedNumResults(); j++)
		{
			set.add(((MinTargetObject) listA.getResultObject(j).getTargetObject()).getId() + "");
		}
    	Iterator iter = set.iterator();
		
    	while(iter.hasNext())
		{
			Object o = iter.next();			
			String [] temp = {null,(String)o};
			mergedList.add(temp);
		}

    	System.out.println("mode3MergePeerList   mergedList.size() =  "+mergedList.size());
    	return mergedList; 
	}
    private MinQuery expandQuery(MinQuery query, List peerList, int numberOfPeersForQueryExpansion, int maxNumberOfTerms) {
        if(peerList.size() == 0){
            Log4Us.warn("Couldn't expand Query: Empty Peer List!");
            return query;
        }
        // subList needs at least numberOfPeersForQueryExpansion peers; a shorter list raises
        // IndexOutOfBoundsException.
        List newPeerList = peerList.subList(0, numberOfPeersForQueryExpansion);
        
        Vector rList = sendQuery(query,newPeerList);
        Map expansionTermsMap = new HashMap();
        
        // Add Original Query Terms
        for (int z=0; z < query.getKeywordObjects().length; z++) {
            // The original keywords seed the map with their weights used as scores, so a returned
            // term equal to a keyword adds to that weight.
            String originalQueryTerm = query.getKeywordObjects()[z].getKeyword();
            double originalQueryTermWeight = query.getKeywordObjects()[z].getWeight();
            expansionTermsMap.put(originalQueryTerm, new ExpansionTerm(originalQueryTerm,originalQueryTermWeight));
        }
        
        // Merge Expansion Terms from the QueryResultList Objects
        for (int j=0; j<rList.size(); j++) {
            MinResultList qrl = (MinResultList) rList.get(j);
            List expansionTerms = qrl.getExpansionTerms();
            for (int k=0; k < expansionTerms.size(); k++) {
                ExpansionTerm expansionTerm = (ExpansionTerm)expansionTerms.get(k);
                String term = expansionTerm.getTerm();
                // Scores for a repeated term are summed into the first ExpansionTerm stored for
                // it. For example, keyword "java" with weight 1.0 plus a returned "java" scoring
                // 0.5 gives 1.5.
                if(expansionTermsMap.get(term)==null){
                    expansionTermsMap.put(term,expansionTerm);
                }
                else{
                    ExpansionTerm currentExpansionTerm = (ExpansionTerm)expansionTermsMap.get(term);
                    currentExpansionTerm.setScore(currentExpansionTerm.getScore()+expansionTerm.getScore());
                }
            }
        }
        
        List finalExpansionTerms = new ArrayList();
        // Copy Merged Terms into List
        for (Iterator expansionTermsIterator=expansionTermsMap.values().iterator(); expansionTermsIterator.hasNext();) {
            ExpansionTerm et = (ExpansionTerm) expansionTermsIterator.next();
            finalExpansionTerms.add(et);
        }
        
        // Sort the list by score (larger scores first)
        Collections.sort(finalExpansionTerms, new Comparator() {
            // Orders by descending score. Collections.sort is stable, so equal scores keep the
            // HashMap value order, which is unspecified.
            public int compare(Object o1, Object o2) {
                ExpansionTerm t1 = (ExpansionTerm)o1;
                ExpansionTerm t2 = (ExpansionTerm)o2;
                double f1 = t1.getScore();
                double f2 = t2.getScore();
                if(f1 < f2)
                    return 1;
                if(f1 > f2)
                    return -1;
                return 0;
            }
        });
        
        List keywordObjectList = new ArrayList();
        // Keeps at most maxNumberOfTerms of the best-scoring terms, using each score as the new
        // keyword weight. For example, 14 merged terms with a limit of 10 leave 10, so an original
        // keyword can drop out if it scores low.
        for (int i=0; i<maxNumberOfTerms && i <finalExpansionTerms.size();i++) {
            keywordObjectList.add(new KeywordObject(((ExpansionTerm)finalExpansionTerms.get(i)).getTerm(),((ExpansionTerm)finalExpansionTerms.get(i)).getScore()));
        }
        KeywordObject[] keywordObjectArray = new KeywordObject[keywordObjectList.size()];
        for (int t=0; t<keywordObjectList.size(); t++) {
            keywordObjectArray[t] = (KeywordObject) keywordObjectList.get(t);
        }
        
        // The expanded query takes a fresh timestamp from the clock and the handler's email, and
        // copies only the local and global result limits from the old query.
        MinQuery expandedQuery = new MinQuery(keywordObjectArray,query.getMaxNumberOfLocalResults(),query.getMaxNumberOfGlobalResults(),minervaEventHandler.email,System.currentTimeMillis());
        Log4Us.debug("Expanded Query: "+expandedQuery);
        return expandedQuery;
    }
    
    /**
     * merges the post lists of all query terms into one peer list
     * @param query
     * @return
     */
    public List getMergedPeerList ( MinQuery query )
    {
        // A null query is only logged here, not rejected.
        if(query == null)
            Log4Us.info("getMergePeerList ->query is null");
        // The Merger decides which peers to keep and in what order from the map of keyword to post
        // list.
        return merger.mergePeerLists( getTermToPostlistMap(query) );
    }
    
    /**
     * merges the post lists of all query terms into one peer list for random access queries
     * @param query
     * @return
     */
    public List getRandomAccessMergedPeerList ( MinQuery query )
    {
        if(query == null)
            Log4Us.info("getMergePeerList ->query is null");
        // Same input map as getMergedPeerList, but merged by the random-access rule, whose entries
        // are passed on as bare descriptors.
        return merger.mergeRandomAccessPeerList( getTermToPostlistMap(query) );
    }

    /**
     * collects the post list of every query term in parallel, keyed by term
     * @param query
     * @return
     */
    public Map getTermToPostlistMap(MinQuery query)
    {
        // A synchronized map plus an explicit lock on it keeps the puts safe across threads.
        // Duplicate keywords share one key, so the list from the thread that finishes last is the
        // one kept.
        final Map termToLists = Collections.synchronizedMap( new HashMap() );
        
        final KeywordObject[] keywordArray = query.getKeywordObjects();
        final int length = keywordArray.length;
        Thread[] threadArray = new Thread[length];
        for(int i=0; i<length; i++){
            final String keyword = keywordArray[i].getKeyword();
            // The keyword's max number of peers names the thread and is passed on to getPeerList.
            final int k = keywordArray[i].getMaxNumberOfPeers();
            Log4Us.info("keywordListMap: "+keywordArray[i].toString());
            Thread thread = new Thread(
                    "SimpleGlobalQP_"+"Collecting Posts for term "+k)
            {
                @Override
                public void run()
                {
                    // Blocks until PAST answers; a missing entry or a failed lookup gives an empty
                    // list, which is still stored under the keyword.
                    List list = getPeerList(keyword, k);
                    Log4Us.debug("[SimpleGlobalQP] Receiving PeerList for term "+keyword+" of length "+list.size());
                    synchronized (termToLists)
                    {
                        termToLists.put(keyword, list);
                    }
                }
            };
            threadArray[i]=thread;
            thread.start();
        }
        // synchronize
        for(int i=0; i<length; i++)
        {
            try
            {
                // The caller gets the map only after every lookup thread has finished; an
                // exception while waiting is rethrown as a RuntimeException instead of returning a
                // partial map.
                threadArray[i].join();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException("SimpleGlobalQueryProcessor.getMergedPeerList"+e);
            }
        }
        return termToLists;
    }

    public List getAVPosts(MinQuery query)
    {
        KeywordObject[] keyArray = query.getKeywordObjects();
        
        final int length = keyArray.length;
        
        Thread[] threadArray = new Thread[length];
        
        // Collects one inner list per key; mergeAVList reads the first of these as its starting
        // point.
        final List allPostList = Collections.synchronizedList( new ArrayList() );
        for(int i=0; i<length; i++)
        {
            final String key = keyArray[i].getKeyword();
            Thread thread = new Thread(" "){
                @Override
                public void run(){
                     List postList = lookupAV(key);
                     int size=postList.size();
                     List tmpList=new ArrayList();
                     for (int k=0;k<size;k++)
                     {
                         // Copies the posts into a fresh list, so later intersections do not touch
                         // the list that lookupAV returned.
                         tmpList.add(postList.get(k));                           
                     }
                     allPostList.add(tmpList);
                }
            };
            threadArray[i] = thread;
            // run() is called directly, so each lookup runs on the calling thread in turn.
            // allPostList therefore holds the lists in key order and is complete before the join
            // loop.
            thread.run();            
        }
        
        //synchronize
        for(int i=0; i<length; i++){
            try
            {
                threadArray[i].join();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        
        List list;
        // With one key, its posts are returned unchanged; with more, only posts whose doc id
        // appears in every key's list survive.
        if(keyArray.length > 1)
            list=mergeAVList(allPostList);
        else
            list = (List) allPostList.get(0);
        return list;
    }
    
    public List mergeAVList(List allList)
    {
        // Starts from the first key's list and intersects each following list into it, so the
        // survivors are post objects from the first list.
        List mergedList=(List) allList.get(0);
        
        for(int i=1;i<allList.size();i++)
        {
            mergedList=intersectList(mergedList,(List) allList.get(i));
        }
        return mergedList;
    }
    
    /**
     * Compares every pair, so the cost is the product of the two sizes. A post from list1 is added
     * once for each list2 post with the same doc id (compared with ==), and list1's order is kept.
     * For example, ids [3,5] against [5,5,8] give [post5, post5].
     */
    public  List intersectList(List list1,List list2)
    {
        List result=new ArrayList();
        // If either list is empty, the result is empty, which is enough to empty the whole
        // intersection.
        if (list1.size()>0 && list2.size()>0)
        {
            for (int i=0;i<list1.size();i++)
            {
                PastPostInterface ppi1=(PastPostInterface) list1.get(i);
                for(int j=0;j<list2.size();j++)
                {
                    PastPostInterface ppi2=(PastPostInterface) list2.get(j);
                    if(ppi1.getDocId()==ppi2.getDocId())
                    {
                        result.add(ppi1);                      
                    }
                }
            }
            return result;        
        }
        return result;
    }
    
    public List lookupAV(String key)
    {        
        Log4Us.debug("lookupAV("+key+")");
        
        // look up the corresponding key in PAST
        Id id = rice.pastry.Id.build(PastPoster.hash(key));
        final List postList = Collections.synchronizedList( new ArrayList() ); 
        
        // Collect Data
        final boolean[] end = new boolean [1];
        end[0]=false;
        past.lookup( id, new Continuation(){

            public void receiveResult(Object result)
            {   
                MinervaPastContent pc = (MinervaPastContent) result;
                // A null result means nothing is stored under the key, and the returned list stays
                // empty.
                if (pc != null)
                {
                    PastPostInterface[] content =pc.getContent();
                    for(int i=0; i<content.length; i++){
                        postList.add(content[i]);
                        Log4Us.debug(("add content!"));
                        Log4Us.debug("Recieved "+content.length+" posts");
                    }
                }   
                end[0] = true;
            }
            
			public void receiveException(Exception result)
            {    
                result.printStackTrace();
                // A failed lookup also ends the wait, so the caller gets the posts gathered so
                // far, which is usually none.
                end[0] = true;
            }
        });
        
        //synchronize
        while (!end[0])
        {
            try
            {
                // Polls every 100 ms and returns only after one of the continuation methods has
                // run. An interrupt is printed and the wait goes on.
                Thread.sleep(100);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
        return postList;
    } 

    /**
     * retrieves a list of Posts//PeerObjects from PAST
     * @param keyword
     * @param anzahl
     * @return
     */
    @SuppressWarnings("unchecked")
    private List 
    getPeerList(final String keyword, final int anzahl)
    {
        
        // Blocking lookup of one keyword's posts. The synchronized list is filled by the
        // continuation thread and read by the caller once the flag is set.
        final List resultList = Collections.synchronizedList( new ArrayList() );
        
        // Collect Data
        final boolean[] end = new boolean [1];
        Id id = rice.pastry.Id.build(PastPoster.hash(keyword));
        
        past.lookup( id, new Continuation(){

            public void receiveResult(Object result)
            {
                MinervaPastContent pc =(MinervaPastContent)result;
                if (pc != null)
                {
                    // Each response adds its attribute names, lowercased, to
                    // MinervaPeer.knownAttributes, which is static state shared by every user of
                    // that class.
                    addKnownAttributes(pc.getKnownAttributes());

                    PastPostInterface[] content =pc.getContent();
                    for(int i=0; i<content.length; i++){
                        resultList.add(content[i]);
                    }
                    System.out
                            .println("PastGlobalQP.getPeerList: received "+content.length+" Posts for term "+keyword);
                }
                end[0] = true;
            }
            
			public void receiveException(Exception result)
            {
                // Failures end the wait without logging, and the term then maps to an empty list.
                end[0] = true;
            }
        });
        
        //synchronize
        while (!end[0])
        {
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
        return resultList;
    }
    
    public Vector sendQuery(final Object query, List destinations)
    {
        // Each destination is an Object[] with the descriptor at DESCRIPTOR_POSITION, as produced
        // for getMergedPeerList. A separate message and send thread is made per peer, and all
        // threads are joined before returning.
        System.out.println("SEND Query "+((MinQuery)query).getTimeStamp()+" to " +destinations.size()+" peers");
        // the peer descriptor is the second element of each destination entry
        final int DESCRIPTOR_POSITION = 1;
        final Vector vectorOfQueryResultObjects = new Vector(); 
        
        final int length = destinations.size();
        Thread[] threadArray = new Thread[length];
        
        for (int j=0; j<length; j++)
        {
            final MinQuery q=(MinQuery)query;
            // An entry that is not an Object[] whose second slot is a MinPeerDescriptor fails here
            // with a ClassCastException before any thread for it starts.
            final MinPeerDescriptor desc = (MinPeerDescriptor)((Object[])destinations.get(j))[DESCRIPTOR_POSITION];
            Log4Us.debug("sending query to: "+desc);
            
            final CreateMessage createMessage= new CreateMessage();
            final MessageObject messageObject = createMessage.Query(q);
            final Thread thread = new Thread("PastGlobalQP: Sending Query to "+desc)
            {
                @SuppressWarnings("synthetic-access")
				@Override
                public void run()
                {
                    // Sends with the handler's own descriptor as the sender.
                    minervaEventHandler.minervaConnection.send(minervaEventHandler.descriptor,desc,messageObject );
                }
            };
            threadArray[j]=thread;
            thread.start();
        }
        // synchronize
        for(int i=0; i<length; i++)
        {
            try
            {
              threadArray[i].join();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
                // An exception while waiting is rethrown as a RuntimeException; threads that were
                // already started are not stopped.
                throw new RuntimeException("SimpleGlobalQueryProcessor.sendQuery()"+e);
            }
        }
        Log4Us.debug("End sendQuery");
        return vectorOfQueryResultObjects;
    }
    
    public Vector sendRandomAccessQuery(final Object query, List destinations, String [] contentObjectIds)
    {
        // Unlike sendQuery, each destination is itself a MinPeerDescriptor, which is the layout
        // the random-access peer list provides.
        System.out.println("SEND Query "+((MinQuery)query).getTimeStamp()+" to " +destinations.size()+" peers");
        final Vector vectorOfQueryResultObjects = new Vector(); 
        
        final int length = destinations.size();
        Thread[] threadArray = new Thread[length];
        
        for (int j=0; j<length; j++)
        {
            final MinQuery q=(MinQuery)query;
            final MinPeerDescriptor desc = (MinPeerDescriptor)destinations.get(j);
            Log4Us.debug("sending query to: "+desc);
            
            final CreateMessage createMessage= new CreateMessage();
            // Each message carries the content object ids along with the query.
            final MessageObject messageObject = createMessage.RandomAccessQuery(q,contentObjectIds);
            final Thread thread = new Thread("PastGlobalQP: Sending Query to "+desc)
            {
                @SuppressWarnings("synthetic-access")
				@Override
                public void run()
                {
                    minervaEventHandler.minervaConnection.send(minervaEventHandler.descriptor,desc,messageObject );
                }
            };
            threadArray[j]=thread;
            thread.start();
        }
        // synchronize
        for(int i=0; i<length; i++)
        {
            try
            {
              threadArray[i].join();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException("SimpleGlobalQueryProcessor.sendQuery()"+e);
            }
        }
        Log4Us.debug("End sendQuery");
        return vectorOfQueryResultObjects;
    }
    
    public Vector  sendQueryMode3(MinQuery queryT,List peerList,List docList)
	{
    	 // Reads entries in the Object[] layout, so peerList must come from getMergedPeerList.
    	 final int DESCRIPTOR_POSITION = 1;
    	CreateMessage createMessage= new CreateMessage();
    	// A single message object is built once and shared by every send thread.
    	final MessageObject messageObject = createMessage.QueryMode3(queryT,docList);
    	for (int j=0; j<peerList.size(); j++)
		{
    		// Same entry layout as sendQuery: an Object[] with the descriptor at DESCRIPTOR_POSITION.
    		final MinPeerDescriptor desc = (MinPeerDescriptor)((Object[])peerList.get(j))[DESCRIPTOR_POSITION];
    	
		    // The threads are not joined, so the method returns null while sends may still be in
		    // progress.
		    new Thread()
		    {
		    	@Override
		    	public void run()
            	{
					minervaEventHandler.minervaConnection.send(minervaEventHandler.descriptor,desc,messageObject );
            	}
            }.start();
		}
    	return null;
	}
    
    
    /**
     * Creates a merged result list from a vector of QueryResultObjects.
     * @param resultVector
     * @param query
     * @return
     */
    private MinResultList getMergedResultList(Vector resultVector, MinQuery query)
    {
        // Delegates to the merger, which receives the query along with the collected result
        // objects.
        return merger.mergeQueryResultObjectLists( resultVector, query );
    }
    
    /**
     * very similar to get MergeResultlist, but just for AV Search.
     */
    private MinResultList getAVResultList(List avPostList){
        // Every AV result list has a single "text" feature group.
        MinFeatureGroup[] minervaFeatureGroups= new MinFeatureGroup[1];
        minervaFeatureGroups[0]= new MinFeatureGroup("text");
        MinResultList resultList= new MinResultList(minervaFeatureGroups,null,null);
        for(int i = 0; i < avPostList.size(); i++){
            PastPostInterface post = (PastPostInterface)avPostList.get(i);
            // The peer field reads "No entry" when the post has no peer id; otherwise it holds the
            // post's email, not the id.
            String peerId="No entry";
            if(post.getPeerId() != null) 
                peerId=post.getEmail();
            MinTargetObject qro= new MinTargetObject ();
            qro.setId(post.getDocId());
            qro.setUrl(post.getUrl());
            qro.setPeerId(peerId);
            // One result object is made per post, so a duplicate post from the intersection yields
            // a duplicate result.
            MinResultObject ro=new MinResultObject(qro,null);
            resultList.add(ro);
           }
        return resultList;                    
    }

    public Merger getMerger()
    {
        return merger;
    }

    public void setMerger(Merger merger)
    {
        this.merger = merger;
    }
    
    /**
     * Collects an attribute, value and email triple for each post stored under the doc id. If none
     * are found, an empty AVResultList for the same url and doc id is returned rather than null.
     */
    public AVResultList RetrieveAV (String url,String docid)
    {
        List list=RetrieveAVlookup(url,docid);
        AVResultList avList;
        if(list.size()!=0)
        {
           avList= new AVResultList(url,docid);
           for(int i=0;i<list.size();i++)
    	   {
        	   	PastPostInterface ppi=(PastPostInterface) list.get(i);
       		    avList.addAVPair(ppi.getAttribute(),ppi.getAttributeValue(),ppi.getEmail());
           }
        }
        else 
     	   avList= new AVResultList(url,docid);  	
        Log4Us.debug("avList "+avList.size());
        return avList;
    }
    
    /**
     * The PAST lookup is keyed by the doc id alone; url is not used in the lookup.
     */
    public List RetrieveAVlookup (String url,String key)
    {
        // look up the corresponding key in PAST
        Id id = rice.pastry.Id.build(PastPoster.hash(key));
        Log4Us.debug("looking for docid "+key+" : key "+id.toStringFull());
        final List postList = Collections.synchronizedList( new ArrayList() ); 
        final boolean[] end = new boolean [1];
        end[0]=false;
        past.lookup( id, new Continuation(){

            public void receiveResult(Object result)
            {   
                MinervaPastContent pc = (MinervaPastContent) result;
                if (pc != null)
                {
                    PastPostInterface[] content =pc.getContent();
                    Log4Us.debug("Recieved "+content.length+" posts");
                    for(int i=0; i<content.length; i++){
                        postList.add(content[i]);
                        Log4Us.debug(("add content!"));
                    }
                }   
                // A null result leaves the list empty; either callback ends the polling wait.
                end[0] = true;
            }

			public void receiveException(Exception result)
            {    
                result.printStackTrace();
                end[0] = true;
            }
        });
        
        //synchronize
        while (!end[0])
        {
            try
            {
                // Polls every 100 ms and returns only after a callback has run; an interrupt is
                // printed and the wait continues.
                Thread.sleep(100);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
        Log4Us.debug("postList : "+postList.size());
      
        return postList;
    }
    
    /**
     * Lowercases each name before adding it, so "Color" and "color" become one entry. The set must
     * be non-null, since it is iterated directly.
     */
    public void addKnownAttributes(Set<String> set)
    {
    	Iterator<String> iter = set.iterator();
    	while(iter.hasNext())
    	{
    		MinervaPeer.knownAttributes.add(iter.next().toLowerCase());
    	}
    }
}
