package selreVel;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import peer.config.PeerConfig;

import rice.environment.Environment;
import rice.pastry.NodeHandle;
import rice.pastry.PastryNode;
import rice.pastry.socket.SocketPastryNodeFactory;
import rice.pastry.socket.nat.StubNATHandler;
import rice.pastry.standard.RandomNodeIdFactory;

/**
 * Starts the local Pastry node: either a new ring or a member of the ring that the bootstrap
 * address belongs to.
 */
public class CreateJoin {

	public PastryNode node;

	/**
	 * @param join false starts a new ring on localPort, true joins through boot
	 * @return false when the port is taken or nobody answers at boot; true once the node is ready
	 */
	public boolean login(int localPort, InetSocketAddress boot, Environment env, String email, boolean join) {
		try {
			// the node listens on the local address the configuration resolved
			String localIP = (String) PeerConfig.getConfigFromStream(getClass().getClassLoader()
					.getResourceAsStream("resources/conf/minervaconfig.xml"), true).get(PeerConfig.CONFIG_NETWORK_LOCAL_HOSTNAME);
			// RandomNodeIdFactory gives the node a new id on every login.
			SocketPastryNodeFactory factory = new SocketPastryNodeFactory(new RandomNodeIdFactory(env),
					InetAddress.getByName(localIP), localPort, env, new StubNATHandler(env, null));
			// Without join this stays null, and newNode with null starts a ring of this node
			// alone.
			NodeHandle bootHandle = null;
			if (join) {
				// This gives null when nobody answers at boot; no node is made then.
				bootHandle = factory.getNodeHandle(boot);
				if (bootHandle == null)
					return false;
			}
			// newNode returns once the node has joined and is ready
			node = factory.newNode(bootHandle);
			System.out.println("Node " + node.getLocalNodeHandle() + " of " + email + " is ready");
			return true;
		} catch (Exception e) {
			// Every failure, a bound port included, is reported by its message only. node keeps
			// its earlier value.
			System.out.println(e.getMessage());
			return false;
		}
	}

	public PastryNode getNode() {
		return node;
	}
}
