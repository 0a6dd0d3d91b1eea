/*
 * Pastry message that sends a query together with specific content object ids from one node id to
 * another. The sender email is copied out of the query at construction and stays fixed afterwards.
 */
package networking.pastry.messages;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinQuery;

public class RandomAccessRequestMessage implements Message {

  // The serial version id.
  private static final long serialVersionUID = 7587454447715813774L;

  Id from;
  
  Id to;
  
  MinQuery query;
  
  String[] contentObjectIds;
  
  String senderEmail;

  /**
   * The query must be non-null, since its sender email is read before the id array is stored; the
   * array is kept by reference, so edits by the caller show through getContentObjectIds.
   */
  public RandomAccessRequestMessage(Id from, Id to, MinQuery query, String[] contentObjectIds) {
    this.from = from;
    this.to = to;
    this.query = query;
    this.senderEmail = query.getSenderEmail();
    this.contentObjectIds = contentObjectIds;
  }
  
  /**
    * Returns the priority of this message
    *
    * @return The priority
    */
   public int getPriority() {
     // Same fixed priority, 10, as the other request messages.
     return 10;
   }

   public String getSenderEmail() {
	   return this.senderEmail;
   }
   
  /**
   * @return a string version of the message
   */
  @Override
  public String toString() {
    return "QueryExecutionRequestMessage from " + from + " to " + to;
  }

  public Id getFrom() {
    return from;
  }

  public void setFrom(Id from) {
    this.from = from;
  }

  public MinQuery getQuery() {
    return query;
  }

  public void setQuery(MinQuery query) {
    this.query = query;
  }

  public Id getTo() {
    return to;
  }

  public void setTo(Id to) {
    this.to = to;
  }
  
  public String[] getContentObjectIds() {
    return contentObjectIds;
  }

  public void setContentObjectIds(String[] contentObjectIds) {
    this.contentObjectIds = contentObjectIds;
  }
  
}
