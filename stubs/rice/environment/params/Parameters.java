/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.environment.params;

import java.util.HashMap;
import java.util.Map;

public class Parameters {
    private final Map<String, String> values = new HashMap<String, String>();

    public synchronized void setString(String name, String value) {
        values.put(name, value);
    }

    public synchronized String getString(String name) {
        return values.get(name);
    }
}
