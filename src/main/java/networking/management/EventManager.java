/*
 * Abstract handler given an event's content and the originator's email address.
 */
package networking.management;

public abstract class EventManager {

	public abstract void handleEvent(Object incoming, String emailOfOriginator) throws IllegalArgumentException;
}
