/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry;

public abstract class PastryNodeFactory {
    public abstract PastryNode newNode(NodeHandle bootstrap);
}
