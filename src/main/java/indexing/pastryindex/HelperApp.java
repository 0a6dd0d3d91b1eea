/*
 * Pastry application that answers key-range lookups for BatchingUtils. A RangeRequestMessage
 * delivered here is answered with this node's range for the request's reference id, routed to the
 * request's dest as a RangeAnswerMessage with the same message id. An arriving answer stores its
 * range in badHack under that id, where getRange polls for it.
 */
package indexing.pastryindex;

import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.IdRange;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.RouteMessage;
import rice.pastry.PastryNode;

public class HelperApp implements Application{
	public BadHack badHack = new BadHack();
	
	private PastryNode node;
	private Endpoint endpoint;

	public HelperApp(PastryNode node){
		this.node = node;
		endpoint = node.registerApplication(this,"Helperapp");
	}


	@Override
	public boolean forward(RouteMessage message) {
		// Returning true lets every routed message continue toward its key unchanged.
		return true;
	}

	@Override
	public void deliver(Id id, Message message) {
		if (message instanceof RangeRequestMessage) {
			RangeRequestMessage requestMessage = (RangeRequestMessage)message;
			IdRange range = endpoint.range(node.getLocalNodeHandle(),0, requestMessage.getReferenceId());
			endpoint.route(requestMessage.dest, new RangeAnswerMessage(range, requestMessage.getMessageId()), null);
			return;
		}
		if (message instanceof RangeAnswerMessage) {
			RangeAnswerMessage answerMessage = (RangeAnswerMessage)message;
			int messageId = answerMessage.getMessageId();
			badHack.set(messageId, answerMessage.getRange());
			return;
		}
		
	}

	@Override
	public void update(NodeHandle handle, boolean joined) {
		
	}
	
	public Endpoint getEndpoint(){
		return this.endpoint;
	}

}
