/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.commonapi;

public interface Application {
    boolean forward(RouteMessage message);

    void deliver(Id id, Message message);

    void update(NodeHandle handle, boolean joined);
}
