/*
 * Carries a result list and a timestamp from one overlay node Id to another. Unlike the request
 * messages, it gets its sender and recipient emails only through setters, so both stay null until
 * set.
 */
package indexing.pastryindex.messages;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

import search.minervapi.MinResultList;

public class QueryResultMessage implements Message {
	private static final long serialVersionUID = -155341202205084858L;

	long timestamp;

	Id from;

	Id to;	
	
	/**
	 * Null until setToEmail or setFromEmail is called; the constructor does not touch these
	 * fields.
	 */
	private String toEmail;
	
	private String fromEmail;

	MinResultList resultList;
	
	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}

	public String getToEmail() {
		return toEmail;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	/**
	 * The timestamp is stored as given and has no setter, so it is fixed for the message's
	 * lifetime.
	 */
	public QueryResultMessage(Id from, Id to, MinResultList list, long timestamp) {
		this.from = from;
		this.to = to;
		this.resultList = list;
		this.timestamp = timestamp;
	}

	/**
	 * Describes the priority of a message for the MessageDispatch.
	 * 
	 * @return the fixed priority 10.
	 */
	public int getPriority() {
		return 10;
	}

	public String toString() {
		return "QueryResultMessage from " + from + " to " + to;
	}
	
	/**
	 * Gives the sender Id's string form. It throws a NullPointerException if from is null.
	 */
	public String getSendNodeID(){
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
