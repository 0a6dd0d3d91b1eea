package networking.minervapi;

import eu.sapir.networking.Connection;
import eu.sapir.networking.OverlayNetwork;
import eu.sapir.networking.PeerDescriptor;

import java.net.InetSocketAddress;

import selreVel.CreateJoin;

import rice.environment.Environment;
import rice.pastry.PastryNode;

/*****************************************************************************
 * This class represents a peer in the Pastry overlay network. It implements 
 * the OverlayNetwork interface. It provides functions for joining and leaving 
 * the network.
 * <p>
 * 
 * MinNetwork(MinPeerDescriptor)<br>
 * boolean join(PeerDescriptor, PeerDescriptor)<br>
 * MinEventHandler getEventHandler()<br>
 * void setEventHandler(MinEventHandler)<br>
 * PeerDescriptor getPeerDescriptor()<br>
 * void setPeerDescriptor(MinPeerDescriptor)<br>
 * Connection getConnection()<br>
 * void setConnection(MinConnection)<br>
 ******************************************************************************/

public class MinNetwork implements OverlayNetwork {

	private MinPeerDescriptor peerDescriptor;
	private MinConnection connection;
	private MinEventHandler eventHandler;
	private PastryNode pastryNode;
	
    public MinNetwork(MinPeerDescriptor peerDescriptor) {
    	this.peerDescriptor = peerDescriptor;
    }

    public PeerDescriptor getPeerDescriptor() {
        return peerDescriptor;
    }    
    public void setPeerDescriptor(MinPeerDescriptor peerDescriptor) {
        this.peerDescriptor = peerDescriptor;
    }
    
    /**
     * joins an existing Minerva community
     * 
     * @param localPeer the peer from which the join call is made
     * @param remotePeer the peer identifying the community that is to be joined
     */
    public boolean join(PeerDescriptor localPeer, PeerDescriptor remotePeer) {
        boolean status = true;
        
        // Both descriptors must be MinPeerDescriptor built with an ip and port, or the cast
        // throws, or the port is 0 and the ip is null.
        MinPeerDescriptor minervaLocalPeer = (MinPeerDescriptor)  localPeer;
		MinPeerDescriptor minervaRemotePeer = (MinPeerDescriptor)  remotePeer;
		
		int remote_port = minervaRemotePeer.getPort();
		int local_port = minervaLocalPeer.getPort();
		
		String email=minervaLocalPeer.getEmail();
		
		String remote_ip = minervaRemotePeer.getIp();
		Environment env = new Environment();
		// The remote peer's ip and port become the bootstrap address for joining the ring.
		InetSocketAddress bootaddress=new InetSocketAddress(remote_ip, remote_port);

		CreateJoin join=new CreateJoin();
		// The Pastry node is only available after login. Before join, or if login leaves it unset,
		// getPastryNode returns null.
		status=join.login(local_port, bootaddress, env, email, true);
		pastryNode = join.node;

        return status;
    }

    /**
     * leaves the Minerva community; currently does nothing and reports success
     */
    public boolean leave() {
        return true;
    }

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(MinConnection connection) {
		this.connection = connection;
	}

	public MinEventHandler getEventHandler() {
		return eventHandler;
	}

	public void setEventHandler(MinEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	public PastryNode getPastryNode(){
		return pastryNode;
	}
	
}
