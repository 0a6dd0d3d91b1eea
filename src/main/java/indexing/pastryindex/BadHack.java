/*
 * Stores replies by integer message id in a synchronized map; a slot set to null reads the same as
 * an absent one.
 */
package indexing.pastryindex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BadHack{
	private Map map = Collections.synchronizedMap(new HashMap());

	public void remove(int id) {
		map.remove(Integer.valueOf(id));
	}

	public Object get(int id) {
		return map.get(id);
	}

	public void set(int id, Object o) {
		map.put(id,o);
	}

}
