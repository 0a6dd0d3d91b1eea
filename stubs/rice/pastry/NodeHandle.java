/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry;

import java.net.InetSocketAddress;

/** A ring member: its id and the address it listens on. */
public class NodeHandle extends rice.p2p.commonapi.NodeHandle {
    private static final long serialVersionUID = 1L;

    private final Id id;
    private final InetSocketAddress address;

    public NodeHandle(Id id, InetSocketAddress address) {
        this.id = id;
        this.address = address;
    }

    public Id getId() {
        return id;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public boolean equals(Object o) {
        return o instanceof NodeHandle && ((NodeHandle) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id + "@" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }
}
