/*
 * Sets up a peer: create wires a MinOverlay to the given network and builds its index with a
 * GCPastImpl storage application. It then adds a PastPoster built from the database access and
 * collection statistics, and a MinQueryProcessor with global routing and local execution, and
 * hands that local processor to the network's event handler. Order matters in create: the overlay
 * network and index must be set before their getters are used, and the Past application must exist
 * before the poster and query processors that take it. isConnected reports whether the network's
 * Pastry node is ready.
 */
package peer;

import contentmanagement.db.DBAccess;

import indexing.minervapi.MinIndex;
import indexing.pastryindex.HelperApp;
import indexing.pastryindex.PastPoster;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import networking.minervapi.MinNetwork;
import networking.minervapi.MinPeerDescriptor;

import peer.config.PeerConfig;

import rice.Continuation;
import rice.environment.Environment;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastPolicy;
import rice.p2p.past.gc.GCPastImpl;
import rice.pastry.PastryNode;
import rice.pastry.commonapi.PastryIdFactory;
import rice.persistence.Cache;
import rice.persistence.LRUCache;
import rice.persistence.MemoryStorage;
import rice.persistence.PersistentStorage;
import rice.persistence.Storage;
import rice.persistence.StorageManagerImpl;

import search.minervapi.MinQueryProcessor;
import search.peerlistprocessing.CollectionStatistics;
import search.queryprocessing.global.Merger;
import search.queryprocessing.global.PastGlobalQueryProcessor;
import search.queryprocessing.global.queryrouting.AttPeerListMerger;
import search.queryprocessing.global.queryrouting.CORI2;
import search.queryprocessing.global.resultmerging.LocalScoreMerger;
import search.queryprocessing.local.EnhancedLocalQueryProcessor;

public class MinervaPeer {	
    
    /**
     * Static, so it is shared by every peer in the JVM; each create call replaces it with a new
     * synchronized set, and that same set is handed to the poster.
     */
    public static Set<String> knownAttributes;
	public MinOverlay minervaOverlay;
	/**
	 * Stays null until create runs, and is still null afterwards if the database returns none.
	 */
	private CollectionStatistics collectionStatistics =null;
	public DBAccess dbAccess;
	
	public MinervaPeer() {
		minervaOverlay = new MinOverlay();
	}

	/**
	 * Must run before the overlay's index or query processor are used; dbAccess, minervaNetwork
	 * and node are all dereferenced without null checks.
	 */
	public void create(String email, DBAccess dbAccess, MinNetwork minervaNetwork, PastryNode node) {
		minervaOverlay.setOverlayNetwork(minervaNetwork);
		minervaOverlay.setIndex(new MinIndex(email));

        knownAttributes=Collections.synchronizedSet(new HashSet<String>());

		
		Environment env = new Environment();

        // Sets the timeout parameter on this freshly created environment; the value is read back
        // only to print it.
        env.getParameters().setString("p2p_past_messageTimeout", "6000000");
        String timeout = env.getParameters().getString("p2p_past_messageTimeout");
        System.out.println("p2p_past_messageTimeout : "+timeout);

        PastryIdFactory idf = new PastryIdFactory(env);
        // accepts every insert; fetch does nothing
		PastPolicy policy=new PastPolicy(){

            @Override
            public void fetch(Id id, NodeHandle hint, Cache backup, Past past, Continuation command) {
            }

            @Override
            public boolean allowInsert(PastContent content) {
                return true;
            }
        };
		
		ClassLoader cl = this.getClass().getClassLoader();

        // Settings come from a classpath resource; the map is stored on the index, and its storage
        // entry chooses the storage kind below.
        Map configMap = PeerConfig.getConfigFromStream(cl.getResourceAsStream("resources/conf/minervaconfig.xml"),true);
        minervaOverlay.getIndex().configMap=configMap;
        minervaOverlay.getIndex().helperApp = new HelperApp(node);

        // Both storage branches pass these same collection interval and replication degree values
        // to GCPastImpl.
        long collectionInterval = 3434000;
        int replicationDegree = 0;
        Storage stor=null;
        try {
            // Only the exact string persistant selects disk-backed storage; any other value,
            // including a missing key, falls through to memory storage, and putting the constant
            // first avoids a NullPointerException when the key is absent.
            if ("persistant".equals(configMap.get("storage"))) {
                // Both branches put a 512 * 1024 = 524288 LRUCache over a MemoryStorage in front
                // of the main storage.
                stor = new PersistentStorage(idf, "MinervaStorage", "/var/tmp/", -1, env);
                minervaOverlay.getIndex().pastApp=new rice.p2p.past.gc.GCPastImpl(node, new StorageManagerImpl(idf,
                        stor, new LRUCache(new MemoryStorage(idf), 512 * 1024, node.getEnvironment())), replicationDegree, "", policy, collectionInterval);
            } else {
                stor = new MemoryStorage(idf);
                minervaOverlay.getIndex().pastApp= new rice.p2p.past.gc.GCPastImpl(node, new StorageManagerImpl(idf,
                        stor, new LRUCache(new MemoryStorage(idf), 512 * 1024, node.getEnvironment())), replicationDegree, "", policy, collectionInterval);
            }
        } catch (IOException e) {
            // Only the persistent branch can throw here; if it does, the rest of create still runs
            // without this call having assigned pastApp.
            e.printStackTrace();
        }

		((MinNetwork) minervaOverlay.getOverlayNetwork()).setPeerDescriptor(new networking.minervapi.MinPeerDescriptor(email,node.getId()));
		// The event handler gets the same descriptor that was just set on the network, built from
		// the email and this node's id.
		minervaNetwork.getEventHandler().descriptor = (MinPeerDescriptor) minervaNetwork.getPeerDescriptor();

		// start post
		this.collectionStatistics = dbAccess.getCollectionStatistics();
        // The statistics are fetched before the poster and local query processor receive them; a
        // null result is only logged.
        dbAccess.setAttributeTable();

        if (this.collectionStatistics==null) System.out.println("Peer -> getCollectionStatistics is null");
        
		// The poster takes the pastApp, descriptor, config map, helper and knownAttributes set
		// built above, so it must come after all of them.
		this.minervaOverlay.getIndex().poster = new PastPoster(dbAccess, minervaOverlay.getIndex().pastApp, minervaNetwork.getEventHandler().descriptor, this.collectionStatistics, minervaOverlay.getIndex().configMap, env, node.getId().toString(), minervaOverlay.getIndex().helperApp,knownAttributes);
		

		// Replaces the default processor made in the MinOverlay constructor; the casts below rely
		// on this being a MinQueryProcessor, and routing uses CORI2 bounded by the handler's
		// maximum peers to ask.
		this.minervaOverlay.setQueryProcessor(new MinQueryProcessor(minervaOverlay.getIndex().pastApp, minervaNetwork.getEventHandler()));
		((MinQueryProcessor)(minervaOverlay.getQueryProcessor())).additional = 1.0;
        ((MinQueryProcessor) (minervaOverlay.getQueryProcessor())).globalQueryProcessor = new PastGlobalQueryProcessor(minervaOverlay.getIndex().pastApp, new Merger(new CORI2(minervaNetwork.getEventHandler().getMaxPeersToAsk(), 65000, true), new LocalScoreMerger(), new AttPeerListMerger()), minervaNetwork.getEventHandler());
        ((MinQueryProcessor)(minervaOverlay.getQueryProcessor())).localQueryProcessor = new EnhancedLocalQueryProcessor(dbAccess);
        ((MinQueryProcessor)(minervaOverlay.getQueryProcessor())).localQueryProcessor.setCollectionStatistics(collectionStatistics);
		// The handler and the query processor share one local processor instance, which carries
		// the statistics set just above.
		minervaNetwork.getEventHandler().localQueryProcessor = ((MinQueryProcessor)(minervaOverlay.getQueryProcessor())).localQueryProcessor;

	}
	
	public CollectionStatistics getCollectionStatistics(){
		return this.collectionStatistics;
	}
	
	/**
	 * Replaces only this field; the poster and local query processor keep the statistics they were
	 * given in create.
	 */
	public void setCollectionStatistics(CollectionStatistics collectionStatistics){
		this.collectionStatistics = collectionStatistics;
	}
	
	public boolean isConnected() {
		// Returns false while the network has no Pastry node; otherwise it defers to the node's
		// readiness, and the cast assumes the overlay network is a MinNetwork.
		if(((MinNetwork)minervaOverlay.getOverlayNetwork()).getPastryNode()!=null)
			return ((MinNetwork) minervaOverlay.getOverlayNetwork()).getPastryNode().isReady();
		else
			return false;
	}
}
