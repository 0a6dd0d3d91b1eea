/*
 * Keeps a map from key strings to EventManager instances and dispatches each event to the manager
 * registered under its key. The static strings are key names for register and handleEvent.
 */
package peer.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Register a set of events to the Networks kernel so that these are handled by the
 * application layer subsequently.
 *
 */
public class EventManagerRegistry {
	
    public static String INCOMING_QUERY_EVENT= "INCOMING_QUERY_EVENT";
    public static String receivingPostEvent = "RECEIVING_POST_EVENT";
    public static String routingEvent = "ROUTING_EVENT";
    public static String INCOMING_AV_List = "IMCOMING_AV_List";
    public static String INCOMING_QUERY_RESULTS = "INCOMING_QUERY_RESULTS";
    public static String POSTED = "POSTED";
    public static String PEER_TO_ASK = "PEER_TO_ASK";
    public static String REQUEST = "REQUEST";
	
	/**
	 * Raw map from key to EventManager; registering an existing key again replaces the earlier
	 * manager.
	 */
	private Map map = new HashMap();
	
	public void register(String key, EventManager instance){
        this.map.put(key, instance);
	}
	
	public void handleEvent(String eventManagerKey, Object event, String srcPeerSocket) throws networking.exceptions.UnknownEventException, IllegalArgumentException {
		// For an unregistered key, get returns null, so the event is dropped without error. Any
		// value returned by the manager is discarded.
		EventManager eventManager = (EventManager)map.get(eventManagerKey);
		
		if (eventManager != null) {
			eventManager.handleEvent(event, srcPeerSocket);
		}
	}
}
