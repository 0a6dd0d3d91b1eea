/*
 * Carries a query from one overlay node Id to another, with a fixed dispatch priority. The query's
 * sender email is copied into its own field when the message is built.
 */
package indexing.pastryindex.messages;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinQuery;

public class QueryExecutionRequestMessage implements Message {
	private static final long serialVersionUID = 6047451397710320774L;

	Id from;

	Id to;

	MinQuery query;
	
	String senderEmail;

	/**
	 * A null query throws here, because getSenderEmail is read at construction.
	 */
	public QueryExecutionRequestMessage(Id from, Id to, MinQuery query) {
		this.from = from;
		this.to = to;		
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

	/**
	 * Replaces only the query; senderEmail keeps the value taken from the first query.
	 */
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
