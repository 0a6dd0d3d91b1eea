package networking.minervapi;

import eu.sapir.networking.Connection;
import eu.sapir.networking.PeerDescriptor;

import indexing.pastryindex.BatchingUtils;
import indexing.pastryindex.messages.Mode3QueryRequestMessage;
import indexing.pastryindex.messages.QueryExecutionRequestMessage;
import indexing.pastryindex.messages.QueryResultMessage;

import java.util.List;

import networking.management.Log4Us;
import networking.pastry.messages.MessageObject;
import networking.pastry.messages.RandomAccessQueryResultMessage;
import networking.pastry.messages.RandomAccessRequestMessage;

import rice.environment.Environment;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;
import rice.selector.TimerTask;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;

/**
  * This class is used to Send QueryExecutionRequestMessage,
  * Mode3QueryRequestMessage, QueryResultMessage and the random access
  * request and result messages
  */

public class MinConnection implements Connection {
	/**
	 * Fields are overwritten on every send, so they only hold the most recent message and peers.
	 */
	MinPeerDescriptor senderPeer;
	MinPeerDescriptor receiverPeer;
	MessageObject msg;
	/**
	 * Static: constructing a second MinConnection replaces the endpoint used by all instances.
	 */
	static Endpoint senderEndpoint;

	public MinConnection(Endpoint senderEndpoint) {
		MinConnection.senderEndpoint = senderEndpoint;
	}

	// This class implements a synchronous call to the MinConnection.send()
	// method by issuing an immediate event on the selector thread
	class MinTimerTask extends TimerTask {

		private final PeerDescriptor sender;
		private final PeerDescriptor receiver;
		private final Object message;

		private boolean success = false;
		private boolean done = false;
		private boolean started = false;

		/**
		 * Interruptions are swallowed and the wait goes on until run has set done.
		 */
		public synchronized void join() {
			while (!(done))
				try {
					wait();
				} catch (InterruptedException ie) {
				}
		}

		public MinTimerTask(PeerDescriptor sender, PeerDescriptor receiver,
				Object message) {

			this.sender = sender;
			this.receiver = receiver;
			this.message = message;
		}

		@Override
		public void run() {
			// make sure the task runs only once, also when the timer and execute start it together
			cancel();
			synchronized (this) {
				if (started)
					return;
				started = true;
			}
			success = send(sender, receiver, message, true);
			// done is set and notified under the task's lock so join cannot miss the wake-up.
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

  /**
   * Sends a message to a node through the connection and returns the success as boolean value
   * 
   * @param sender the node from who the message is sent
   * @param receiver the node to whom the message is sent
   * @param message the message to be send    
   */

	public synchronized boolean send(PeerDescriptor sender,
			PeerDescriptor receiver, Object message) {

		MinTimerTask sendtask = new MinTimerTask(sender, receiver, message);
		Environment env = senderEndpoint.getEnvironment();
		env.getSelectorManager().getTimer().schedule(sendtask);
		// The task is also executed here via BatchingUtils.bts besides being scheduled; run
		// limits it to one execution.
		sendtask.execute(BatchingUtils.bts);

		sendtask.join();
		return sendtask.success;
	}

	/**
	 * Dispatches on the message type: 0 query, 1 query results, 2 mode-3 query with doc ID list, 3
	 * random access query, 4 random access results. Any other type sends nothing.
	 */
	private boolean send(PeerDescriptor sender, PeerDescriptor receiver,
			java.lang.Object message, boolean uglyHack) {
		// Always true: routing is fire-and-forget and its outcome is not checked.
		boolean statut = true;
		// Both descriptors must be MinPeerDescriptor and the message a MessageObject, or a
		// ClassCastException is thrown.
		senderPeer = (MinPeerDescriptor) sender;
		receiverPeer = (MinPeerDescriptor) receiver;
		Id senderId = senderPeer.getId();
		Id receiverId = receiverPeer.getId();
		this.msg = (MessageObject) message;

		if (msg.getType() == 0) {

			// here we send a Query message to the receiver.

			MinQuery query = (MinQuery) msg.getContent();
			System.out.println(" sending Query from "
					+ query.getSenderEmail() + " to: (" + receiver.toString()
					+ ") email:" + receiverPeer.getEmail());
			// The sender ID comes from the local endpoint, not the sender descriptor, unlike the
			// result messages.
			Message querymsg = new QueryExecutionRequestMessage(
					senderEndpoint.getId(), receiverId, query);
			senderEndpoint.route(receiverId, querymsg, null);

		}

		if (msg.getType() == 1) {
			// here we send a QueryResultMsg to the receiver.
			MinResultList list = (MinResultList) msg.getContent();
			// The original query timestamp is carried back so the receiver can match results to
			// its query.
			long querytimestamp = msg.getTimeStamp();

			Log4Us.info(" sending query results to: (" + receiverId
					+ ") email:" + receiverPeer.getEmail());
			Message resultmsg = new QueryResultMessage(senderId, receiverId,
					list, querytimestamp);
			((QueryResultMessage) resultmsg)
					.setFromEmail(senderPeer.email);
			((QueryResultMessage) resultmsg)
					.setToEmail(receiverPeer.email);
			senderEndpoint.route(receiverId, resultmsg, null);

		}
		if (msg.getType() == 2) {
			// here we send a Query3 message to the receiver.
			MinQuery query = (MinQuery) msg.getContent();
			// For type 2 the complement must be a List of document IDs.
			List docIdList = (List) msg.getComplement();
			Log4Us.info(" sending Query from "
					+ query.getSenderEmail() + " to: (" + receiver.toString()
					+ ") email: " + receiverPeer.getEmail());
			Message query3msg = new Mode3QueryRequestMessage(
					senderEndpoint.getId(), receiverId, query,
					docIdList);
			senderEndpoint.route(receiverId, query3msg, null);
		}

		if (msg.getType() == 3) {
			// here we send a random access query to the receiver.
			MinQuery query = (MinQuery) msg.getContent();
			// For type 3 the complement must be a String array of content object IDs.
			String[] contentObjectIds = (String[]) msg.getComplement();
			Log4Us.info(" sending random access Query from "
					+ query.getSenderEmail() + " to " + receiver.toString());
			Message randomAccessRequestMessage = new RandomAccessRequestMessage(
					senderEndpoint.getId(), receiverId, query,
					contentObjectIds);
			senderEndpoint.route(receiverId, randomAccessRequestMessage,
					null);
		}

		if (msg.getType() == 4) {
			// here we send random access query results to the receiver.
			MinResultList list = (MinResultList) msg.getContent();
			long querytimestamp = msg.getTimeStamp();
			Log4Us.info(" sending random access query results to "
					+ receiverId);
			Message resultmsg = new RandomAccessQueryResultMessage(senderId,
					receiverId, list, querytimestamp);
			senderEndpoint.route(receiverId, resultmsg, null);
		}
		return statut;
	}
}
