/*
 * Starts a peer from its configuration, then applies the query processing choice that args[0]
 * names and prints the arguments. args[1] carries the number for routing and merger. An unknown
 * choice changes nothing but is still printed.
 */
package peer;

import java.util.Map;

import networking.minervapi.MinNetwork;
import search.minervapi.MinQueryProcessor;
import search.queryprocessing.local.TopKLocalQueryProcessor;

/**
 * StartPeerWG, then one query processing choice through its public call: "routing N", "merger N"
 * or "topk".
 */
public class ChoicePeer {

	public static void main(String[] args) throws Exception {
		PeerWithoutGui peer = new PeerWithoutGui();
		Map c = peer.configMap;
		// Every start value comes from the config map. The peer creates the network only when
		// createPeerNetwork is exactly "true".
		peer.start(Integer.parseInt((String) c.get("localPort")), (String) c.get("localIP"), Integer.parseInt((String) c.get("remotePort")),
				(String) c.get("remoteIP"), (String) c.get("dbdbid"), (String) c.get("dbhostname"), (String) c.get("dbport"),
				(String) c.get("dbusername"), (String) c.get("dbpassword"), "true".equals(c.get("createPeerNetwork")));
		MinQueryProcessor processor = (MinQueryProcessor) peer.minervaPeer.minervaOverlay.getQueryProcessor();
		if (args[0].equals("routing"))
			processor.setQueryRouting(Integer.parseInt(args[1]));
		if (args[0].equals("merger"))
			((MinNetwork) peer.minervaPeer.minervaOverlay.getOverlayNetwork()).getEventHandler().setResultMerger(Integer.parseInt(args[1]));
		if (args[0].equals("topk")) {
			TopKLocalQueryProcessor topk = new TopKLocalQueryProcessor(peer.dbAccess);
			// The top-k processor gets the peer's collection statistics before it becomes the
			// local query processor.
			topk.setCollectionStatistics(peer.minervaPeer.getCollectionStatistics());
			processor.setLocalQueryProcessor(topk);
		}
		System.out.println("choice applied: " + String.join(" ", args));
	}
}
