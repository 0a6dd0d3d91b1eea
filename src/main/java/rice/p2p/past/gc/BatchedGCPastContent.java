/*
 * Exposes a batch of GCPastContent items by count, by index, or as a list.
 */
package rice.p2p.past.gc;

import java.util.List;

public interface BatchedGCPastContent extends GCPastContent {
    public int getSize();
    public GCPastContent get(int i);
    public List getContent();
}
