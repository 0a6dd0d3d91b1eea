/*
 * Starts a standalone Pastry node that stores content in memory and answers helper requests, with
 * no database or search parts. The first argument is the local port; an optional second and third
 * give the bootstrap port and address, and without the third the node starts its own ring. The
 * local address comes from the MINERVA_LOCAL_IP property, an outbound probe connection, or the
 * local host name, in that order.
 */
package peer.config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import indexing.pastryindex.HelperApp;

import rice.Continuation;
import rice.environment.Environment;
import rice.p2p.commonapi.Id;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastPolicy;
import rice.p2p.past.gc.GCPastImpl;
import rice.pastry.NodeHandle;
import rice.pastry.NodeIdFactory;
import rice.pastry.PastryNode;
import rice.pastry.PastryNodeFactory;
import rice.pastry.commonapi.PastryIdFactory;
import rice.pastry.socket.SocketPastryNodeFactory;
import rice.pastry.socket.nat.StubNATHandler;
import rice.pastry.standard.RandomNodeIdFactory;
import rice.persistence.Cache;
import rice.persistence.LRUCache;
import rice.persistence.MemoryStorage;
import rice.persistence.Storage;
import rice.persistence.StorageManagerImpl;

public class DummyPeer
{
  public static void main(String args[]) throws Exception
  {
    Environment env = new Environment();

    // args[0] is required. A port given without an address is parsed but unused, because
    // bootaddress then stays null.
    int localPort = Integer.parseInt(args[0]);
    int remotePort = args.length < 2 ? -1 : Integer.parseInt(args[1]);
    String remoteIp = args.length > 2 ? args[2] : null;

    // Generate the NodeIds Randomly
    NodeIdFactory nidFactory = new RandomNodeIdFactory(env);
    PastryIdFactory idf = new rice.pastry.commonapi.PastryIdFactory(env);
    
    // construct the PastryNodeFactory, this is how we use rice.pastry.socket
    InetAddress localAddress;
    
    // The address given by -DMINERVA_LOCAL_IP is used as it is, without the probe below.
    if (System.getProperty("MINERVA_LOCAL_IP") != null)
      localAddress = InetAddress.getByName(System.getProperty("MINERVA_LOCAL_IP"));
    else
    try {
		// Connecting out on port 80 and reading the socket's local end gives the address of the
		// interface that routes outward, which matters on hosts with several interfaces.
		Socket temp = new Socket("yahoo.com", 80);
		localAddress = temp.getLocalAddress();
		temp.close();
		System.out.println("-----localAddress----->"+localAddress);
    }
    catch  (Exception e) {
    	// If the probe fails, the local host address is used, and the name localhost as a last
    	// resort.
    	try
    	{
    	  localAddress = InetAddress.getLocalHost();
    	}
    	catch  (Exception ee) {
    		localAddress = InetAddress.getByName("localhost");
    	}
	}
    PastryNodeFactory factory = new SocketPastryNodeFactory(nidFactory, 
                                                            localAddress, 
                                                            localPort, 
                                                            env,
                                                            new StubNATHandler(null,null));
                                                            
    InetSocketAddress bootaddress = (remoteIp == null) ? null : new InetSocketAddress(remoteIp, remotePort);
    // A null bootstrap handle makes the factory start a new ring instead of joining one.
    PastryNode node = factory.newNode((NodeHandle) (((bootaddress == null)) ? null : ((SocketPastryNodeFactory) factory).getNodeHandle(bootaddress)));

    long collectionInterval = 3434L; 
    Storage storage = new MemoryStorage(idf);
    // Accepts every content object on insert; fetch leaves the cache and continuation untouched.
    PastPolicy policy = new PastPolicy() {
      public void fetch(Id id, rice.p2p.commonapi.NodeHandle hint, Cache cache, Past past, Continuation command) {
      }
      
      public boolean allowInsert(PastContent content) {
        return true;
      }
      
    }; // STORAGE POLICY		
    int replicationDegree = 0;

    // Content is kept in memory with replication degree 0, behind an LRU cache limited to 512 *
    // 1024 = 524288, under an empty instance name.
    new GCPastImpl(node, new StorageManagerImpl(idf, storage, new LRUCache(new MemoryStorage(idf), 512 * 1024, node.getEnvironment())), replicationDegree, "", policy, collectionInterval);
    // answers the range requests of peers that batch their posts
    new HelperApp(node);
  }
}
