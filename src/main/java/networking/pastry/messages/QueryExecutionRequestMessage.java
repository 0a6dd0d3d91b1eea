/*
 * Pastry message carrying a single query from one node id to another, with the sender's email
 * captured from the query when the message is built.
 */
package networking.pastry.messages;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinQuery;

public class QueryExecutionRequestMessage implements Message {

  // The serial version id.
  private static final long serialVersionUID = 6047451397710320774L;

  Id from;
  
  Id to;
  
  MinQuery query;
  
  String senderEmail;

  /**
   * The query must not be null, because getSenderEmail is called on it; a later setQuery leaves
   * senderEmail unchanged.
   */
  public QueryExecutionRequestMessage(Id from, Id to, MinQuery query) {
    this.from = from;
    this.to = to;
    this.query = query;
    this.senderEmail = query.getSenderEmail();
  }
  
  /**
    * Returns the priority of this message
    *
    * @return The priority
    */
   public int getPriority() {
     // Fixed priority of 10 for every instance.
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
  
}
