package peer.events;

/**
 * Base class to handle Networks Kernel generated events.
 *
 */
public abstract class EventManager {
	
	/**
	 * Implementations receive the raw event object and the source peer socket string; the registry
	 * discards the returned value.
	 */
	public abstract Object handleEvent(Object event, String srcPeerSocket) throws IllegalArgumentException;
}
