/*
 * Pastry message that carries a query, together with a list of document ids, from one node id to
 * another. The sender's email is read from the query once, at construction, so later setQuery
 * calls do not change what getSenderEmail returns.
 */
package networking.pastry.messages;

import java.util.List;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinQuery;

public class Mode3QueryRequestMessage implements Message {

  // The serial version id.
  private static final long serialVersionUID = 9057439956419631706L;

  Id from;
  
  Id to;
  
  MinQuery query;
  
  List docIdList;
  
  String senderEmail;

  /**
   * The query must not be null, because its sender email is read here; the list is stored by
   * reference, so later changes by the caller show through getDocIdList.
   */
  public Mode3QueryRequestMessage(Id from, Id to, MinQuery query, List docList) {
    this.from = from;
    this.to = to;
    this.docIdList = docList;
    this.query = query;
    this.senderEmail = query.getSenderEmail();
  }
  
  /**
    * Returns the priority of this message
    *
    * @return The priority
    */
   public int getPriority() {
     // Every instance reports the same priority, 10, as the other request messages.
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
  
  public List getDocIdList() {
    return docIdList;
  }

  /**
   * @param docList the document id list
   */
  public void setDocIdList(List docList) {
    this.docIdList = docList;
  }
  
}
