/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry.standard;

import java.security.SecureRandom;

import rice.environment.Environment;
import rice.pastry.Id;
import rice.pastry.NodeIdFactory;

public class RandomNodeIdFactory implements NodeIdFactory {
    private final SecureRandom random = new SecureRandom();

    public RandomNodeIdFactory(Environment env) {
    }

    public Id generateNodeId() {
        byte[] material = new byte[Id.LENGTH];
        random.nextBytes(material);
        return Id.build(material);
    }
}
