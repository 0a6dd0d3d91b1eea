/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry.commonapi;

import rice.environment.Environment;
import rice.pastry.Id;

public class PastryIdFactory {
    public PastryIdFactory(Environment env) {
    }

    public Id buildId(byte[] material) {
        return Id.build(material);
    }
}
