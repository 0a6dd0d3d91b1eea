/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.environment;

import rice.environment.params.Parameters;
import rice.selector.SelectorManager;

public class Environment {
    private final Parameters parameters = new Parameters();
    private final SelectorManager selectorManager = new SelectorManager();

    public Parameters getParameters() {
        return parameters;
    }

    public SelectorManager getSelectorManager() {
        return selectorManager;
    }
}
