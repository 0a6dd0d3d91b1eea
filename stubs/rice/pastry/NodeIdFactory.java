/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry;

public interface NodeIdFactory {
    Id generateNodeId();
}
