package selreVel;

import indexing.minervapi.MinTargetObject;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import peer.MinOverlay;
import peer.config.PeerConfig;

import search.minervapi.MinQueryProcessor;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;

/**
 * Example: an AVFrame on a running peer, connected to its RMI server as ExecuteMinervaQuery
 * connects (remoteIP and rmiServerPort of the config), with a row for each attribute=value pair
 * given as argument. A row tells how many documents carry its pair and which peers added them;
 * a click on it lists those documents.
 */
public class AVFrameExample {

	public static void main(String[] args) {
		// The config is read through the class loader, so a copy placed first on the classpath
		// wins over the shipped one.
		Map configMap = PeerConfig.getConfigFromStream(AVFrameExample.class.getClassLoader().getResourceAsStream("resources/conf/minervaconfig.xml"), true);
		MinOverlay overlay = new MinOverlay();
		overlay.remoteConnection((String) configMap.get("remoteIP"), Integer.parseInt((String) configMap.get("rmiServerPort")));
		AVFrame frame = new AVFrame(overlay);
		for (int i = 0; i < args.length; i++) {
			// This is the same query a click runs in AVFrame.queryMode2, so the row's count
			// matches the list it shows.
			MinResultList results = (MinResultList) ((MinQueryProcessor) overlay.getQueryProcessor()).executeQuery(overlay.createQuery(args[i]), 0, 20);
			String emails = "", docId = "", url = "";
			for (Iterator it = results.iterator(); it.hasNext();) {
				MinTargetObject document = (MinTargetObject) ((MinResultObject) it.next()).getTargetObject();
				// Id and url come from the first result only, because emails stays empty until
				// that result is seen.
				if (emails.length() == 0) {
					docId = "" + document.getId();
					url = document.getUrl();
				}
				// Each peer id is listed once, separated by commas.
				if (emails.indexOf(document.getPeerId()) < 0)
					emails += (emails.length() == 0 ? "" : ", ") + document.getPeerId();
			}
			// Limit 2 keeps any further '=' in the value. An argument without '=' makes av[1]
			// throw ArrayIndexOutOfBoundsException.
			String[] av = args[i].split("=", 2);
			frame.addRow(new ResultPane2(docId, url, av[0], av[1], "" + results.getEstimatedNumResults(), emails, frame));
		}
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
