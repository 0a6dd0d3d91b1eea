/*
 * Carries a query and a list of document ids from one overlay node Id to another, with a fixed
 * dispatch priority. The sender email is copied out of the query when the message is built and
 * kept in its own field.
 */
package indexing.pastryindex.messages;

import java.util.List;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinQuery;

public class Mode3QueryRequestMessage implements Message {
	private static final long serialVersionUID = 9057439956419631706L;

	Id from;

	Id to;

	MinQuery query;

	/**
	 * Raw list: the code does not fix its element type. The setter and the constructor store the
	 * caller's list reference itself.
	 */
	List docIdList;
	
	String senderEmail;

	/**
	 * The query must be non-null, because getSenderEmail is called on it here. The email is
	 * captured only once, so a later setQuery leaves senderEmail unchanged.
	 */
	public Mode3QueryRequestMessage(Id from, Id to, MinQuery query, List docList) {
		this.from = from;
		this.to = to;		
		this.docIdList = docList;			
		this.query = query;		
		this.senderEmail = query.getSenderEmail();
	}

	/**
	 * Describes the priority of a message for the MessageDispatch.
	 * 
	 * @return the fixed priority 10.
	 */
	public int getPriority() {
		return 10;
	}

	public String getSenderEmail(){
		return senderEmail;
	}
	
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

	public void setDocIdList(List docList) {
		this.docIdList = docList;
	}

}
