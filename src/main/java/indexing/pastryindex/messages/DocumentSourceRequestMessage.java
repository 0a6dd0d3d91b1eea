package indexing.pastryindex.messages;

import rice.p2p.commonapi.Message;

/**
 * Asks a peer for the source of a document; the receiver only logs it.
 */
public class DocumentSourceRequestMessage implements Message {
	/**
	 * The message has no fields; its type alone is the request.
	 */
	private static final long serialVersionUID = 1L;
}
