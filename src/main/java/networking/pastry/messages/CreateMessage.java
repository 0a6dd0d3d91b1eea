package networking.pastry.messages;

import java.util.List;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;

/**
 * Builds MessageObject instances with a fixed type code per kind: 0 query, 1 query result, 2
 * mode-3 query, 3 random access query, 4 random access result. Receivers dispatch on these codes,
 * so they must stay unique and stable.
 */
public class CreateMessage {
	public MessageObject Query(MinQuery query){
		MessageObject messageObject = new MessageObject(0,query);
		return messageObject;
	}
	
	public MessageObject QueryResult(MinResultList minervaResultList, long querytimestamp){
		MessageObject messageObject = new MessageObject(1,minervaResultList,querytimestamp);
		return messageObject;
	}
	
	public MessageObject QueryMode3(MinQuery query, List docIdList){
		MessageObject messageObject = new MessageObject(2,query,docIdList);
		return messageObject;
	}
	
	public MessageObject RandomAccessQuery(MinQuery query, String[] contentObjectIds){
		MessageObject messageObject = new MessageObject(3,query,contentObjectIds);
		return messageObject;
	}
	
	public MessageObject RandomAccessQueryResult(MinResultList minervaResultList, long querytimestamp){
		MessageObject messageObject = new MessageObject(4,minervaResultList,querytimestamp);
		return messageObject;
	}
	
}
