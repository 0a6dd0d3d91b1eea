package networking.management;

import java.util.HashMap;
import java.util.Map;

import networking.exceptions.UnknownEventException;

/**
 * Maps event ID strings to their EventManager; each ID has at most one handler.
 */
public class EventManagerRegistry {
	
	/**
	 * These are mutable public statics; the map keys are their string values, so reassigning one
	 * changes which ID a handler is found under.
	 */
	public static String INCOMING_QUERY_EVENT = "INCOMING_QUERY_EVENT";
	public static String receivingPostEvent = "RECEIVING_POST_EVENT";
	public static String routingEvent = "ROUTING_EVENT";
	public static String INCOMING_AV_List = "IMCOMING_AV_List";
	public static String INCOMING_QUERY_RESULTS = "INCOMING_QUERY_RESULTS";
	public static String POSTED = "POSTED";
	public static String PEER_TO_ASK = "PEER_TO_ASK";
	public static String REQUEST = "REQUEST";

	
	
	private Map map;
	
	public EventManagerRegistry() {
		//allocate the registry map
		map = new HashMap();
	}
	
	/**
	 * register an event manager
	 * 
	 * @param eventID - ID of the event
	 * @param handler - the event manager associated with this event
	 */
	public void register(String eventID, EventManager handler) {
		// Registering an ID a second time replaces the previous handler.
		map.put(eventID, handler);
	}

    /**
     * handle an event by looking up
     * the registry and give it to the appropriate handler.
     * The registry then waits for the handler to return control and then
     * ends its handling on the event.
     *
     * @param eventID ID of the event
     * @param content the content of the event
     * @param emailOfOriginator e-mail of the sender of the event
     */
	public void handleEvent(String eventID, Object content, String emailOfOriginator) throws UnknownEventException, IllegalArgumentException {
		// An ID with no registered handler is silently ignored; UnknownEventException is declared
		// but never thrown here.
		EventManager event = (EventManager)map.get(eventID);
		if ( event != null) {
			event.handleEvent(content, emailOfOriginator);
		}
	}
}
