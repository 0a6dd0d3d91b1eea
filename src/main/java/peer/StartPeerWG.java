/*
 * Command-line entry that builds a PeerWithoutGui and starts it with network and database values
 * taken entirely from its loaded configuration map.
 */
package peer;

public class StartPeerWG {

	public static void main(String []args) throws Exception {
		PeerWithoutGui peer = new PeerWithoutGui();
		String create = (String) peer.configMap.get("createPeerNetwork");
		// A missing createPeerNetwork means creating a new ring; otherwise only a case-insensitive
		// true does, and any other text joins an existing one. The result of start is not used.
		boolean createNetwork = (create == null) ? true : new Boolean(create).booleanValue(); 
			peer.start(new Integer((String)peer.configMap.get("localPort")).intValue(), 
					(String)peer.configMap.get("localIP"), 
					new Integer((String)peer.configMap.get("remotePort")).intValue(), 
					(String)peer.configMap.get("remoteIP"), 
					(String)peer.configMap.get("dbdbid"), 
					(String)peer.configMap.get("dbhostname"), 
					(String)peer.configMap.get("dbport"), 
					(String)peer.configMap.get("dbusername"),  
					(String)peer.configMap.get("dbpassword"), 
					createNetwork);
			
	}
}
