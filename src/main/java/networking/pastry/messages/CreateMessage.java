/*
 * Wraps queries and result lists in MessageObject instances, each factory method stamping a fixed
 * type code from 0 to 4 so that a receiver can switch on getType to know which payload it holds.
 */
package networking.pastry.messages;

import java.util.List;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;

public class CreateMessage {
	public MessageObject Query(MinQuery query){
		return new MessageObject(0,query);
	}
	
	public MessageObject QueryResult(MinResultList minervaResultList, long querytimestamp){
		return new MessageObject(1,minervaResultList,querytimestamp);
	}
	
	/**
	 * Types 2 and 3 put their extra data in the complement slot, so their timestamp stays at its
	 * default of 0.
	 */
	public MessageObject QueryMode3(MinQuery query, List docIdList){
		return new MessageObject(2,query,docIdList);
	}
	
	public MessageObject RandomAccessQuery(MinQuery query, String[] contentObjectIds){
		return new MessageObject(3,query,contentObjectIds);
	}
	
	public MessageObject RandomAccessQueryResult(MinResultList minervaResultList, long querytimestamp){
		return new MessageObject(4,minervaResultList,querytimestamp);
	}
	
}
