/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import rice.environment.Environment;
import rice.pastry.NodeHandle;
import rice.pastry.NodeIdFactory;
import rice.pastry.PastryNode;
import rice.pastry.PastryNodeFactory;
import rice.pastry.socket.nat.NATHandler;

/** Builds nodes that talk to each other over TCP. */
public class SocketPastryNodeFactory extends PastryNodeFactory {
    private final NodeIdFactory nodeIdFactory;
    private final InetSocketAddress address;
    private final Environment env;

    public SocketPastryNodeFactory(NodeIdFactory nodeIdFactory, InetAddress bindAddress, int port, Environment env, NATHandler natHandler) {
        this.nodeIdFactory = nodeIdFactory;
        this.address = new InetSocketAddress(bindAddress, port);
        this.env = env;
    }

    /** Starts a node on this factory's port: a new ring when bootstrap is null, else it joins through bootstrap. */
    public PastryNode newNode(NodeHandle bootstrap) {
        // This stub joins the ring before returning. FreePastry's newNode returns at once, and the
        // caller waits for isReady.
        try {
            return new PastryNode(nodeIdFactory.generateNodeId(), address, env, bootstrap);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start a node on " + address + ": " + e, e);
        }
    }

    /** Asks the node at that address for its handle; null when nobody answers. */
    public NodeHandle getNodeHandle(InetSocketAddress bootAddress) {
        try {
            return (NodeHandle) PastryNode.call(bootAddress, PastryNode.HANDLE, null);
        } catch (Exception e) {
            return null;
        }
    }
}
