package networking.pastry.messages;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinResultList;

/**
 * Result of a random access request; same layout as QueryResultMessage but a distinct class so
 * receivers can tell the two apart.
 */
public class RandomAccessQueryResultMessage implements Message {

  // The serial version id.
  private static final long serialVersionUID = -152361202581264858L;

  Id from;
  
  Id to;
  
  /**
   * Timestamp of the originating query, used to pair the result with it.
   */
  long timestamp;
  
  MinResultList resultList;
  
  
  public RandomAccessQueryResultMessage(Id from, Id to, MinResultList list, long timestamp) {
    this.from = from;
    this.to = to;
    this.resultList = list;
    this.timestamp = timestamp;
  }
  
  /**
   * Returns the priority of this message
   *
   * @return The priority
   */
  public int getPriority() {
    return 10;
  }

  /**
   * @return a string version of the message
   */
  @Override
  public String toString() {
    return "QueryResultMessage from " + from + " to " + to ;
  }
  
  /**
   * @return the sender's id as a string
   */
  public String getSendNodeID() {
    return from.toString();
  }

  public Id getFrom() {
    return from;
  }

  public void setFrom(Id from) {
    this.from = from;
  }

  public Id getTo() {
    return to;
  }

  public void setTo(Id to) {
    this.to = to;
  }
  
  public long getTimeStamp() {
	    return timestamp;
	  }
  
  public MinResultList getResultList() {
	    return resultList;
	  }
  
  public void setResultList(MinResultList resultList) {
	    this.resultList = resultList;
	  }
  
}
