/*
 * Runs a search peer without a graphical interface: start creates or joins a Pastry ring, logs
 * into the local database, builds the peer on both, and then hands control to a console thread.
 * The configuration map is loaded from the bundled minervaconfig.xml when the object is
 * constructed, and the field initializers and constructor parse numbers from it. createPeer only
 * does its work once pastryNode and dbSettings are set, which start and dbLogin do first. Queries
 * typed on the console go out through the query processor, and their merged results come back
 * through the event listener registered in createPeer, which prints them.
 */
package peer;

import contentmanagement.db.DBAccess;
import contentmanagement.db.DBSettings;
import contentmanagement.db.DBTableNames;

import eu.sapir.search.Query;

import indexing.minervapi.MinTargetObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import selreVel.CreateJoin;

import networking.minervapi.MinEventHandler;
import networking.minervapi.MinNetwork;
import networking.minervapi.MinPeerDescriptor;

import peer.config.PeerConfig;
import peer.events.EventManager;
import peer.events.EventManagerRegistry;

import rice.environment.Environment;
import rice.pastry.PastryNode;

import rmi.RmiServer;

import search.minervapi.MinQuery;
import search.minervapi.MinQueryProcessor;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;

public class PeerWithoutGui {

	DBSettings dbSettings;
	protected String DB_Type;
	protected DBAccess dbAccess;
	String email;
	
	int maxPeersToAsk;

	MinervaPeer minervaPeer;
	PastryNode pastryNode;

	/**
	 * Loaded with refresh on, so the local and remote addresses and the createPeerNetwork flag in
	 * this map come from PeerConfig's network detection rather than only from the file.
	 */
	public Map configMap = PeerConfig.getConfigFromStream(this.getClass()
			.getClassLoader().getResourceAsStream(
					"resources/conf/minervaconfig.xml"), true);

	boolean posting;


	RmiServer rmiServer;
	/**
	 * Both RMI ports are parsed while the object is constructed, so the configuration must hold
	 * numeric rmiServerPort and rmiClientPort values or construction throws.
	 */
	int rmiDefaultPort = new Integer((String) configMap.get("rmiServerPort")).intValue();
	int rmiActualPort  = new Integer((String) configMap.get("rmiClientPort")).intValue();

	/**
	 * Console thread that reads one command per line from standard input until exit or end of
	 * input.
	 */
	class servant extends Thread {
		public servant() {
			super();
			System.out.println("Sevant is started..");
		}
		/**
		 * Executes the query queryString to retrieve at most the top results
		 * results for this peer.
		 */
		public void query(String queryString, int results) {
			// The sender email comes from the event handler installed in createPeer, so this needs
			// createPeer to have run; results are not returned here but arrive through the
			// INCOMING_QUERY_RESULTS listener.
			Query query = minervaPeer.minervaOverlay.createQuery(queryString);
			System.out.println("exceutes the query '" + query.getQueryString() + "'");
			((MinQuery)query).setSenderEmail(((MinEventHandler) minervaPeer.minervaOverlay
					.getOverlayNetwork().getEventHandler()).email);
			((MinQueryProcessor) minervaPeer.minervaOverlay
					.getQueryProcessor()).executeQuery(query, results);
		}
		public void run(){
			System.out.println("run..");
			InputStream in = System.in;
			int c=1;
			String command = "";
			try {
				while (true)
				{
					System.out.println("\n\nWait for command> ");
					System.out.flush();
					command = "";
					// Collects characters up to a newline or end of input; after end of input c
					// stays negative, so the exit check below ends the process.
					while ((c = in.read()) >= 0 && c != '\n')
					{
						command += (char) c;
						System.out.println("\n\nWait c for command> "+command);
						System.out.flush();
					}
					System.out.println("\nGot input: "+command);
					// Only the exact word post posts the local index to the network.
					if (command.equals("post"))
					{
						minervaPeer.minervaOverlay.getIndex().postAll();
					}
					if (command.toLowerCase().startsWith("query:"))
					{
						// Drops the six-character query: prefix, so 'query: peer search' becomes
						// 'peer search'; queries of two characters or fewer are ignored, and each
						// query asks for the top 10 results.
						command = command.substring(6, command.length()).trim();
						if (command != null && command.trim().length() > 2)
							query(command, 10);
					}
					// stop on "exit" or when the input stream is closed
					if (c < 0 || command.equalsIgnoreCase("exit")) System.exit(0);
				}

			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public PeerWithoutGui() {
		// numPeers2ask is the fan-out later passed to the event handler in createPeer; a missing
		// or non-numeric value makes the constructor throw.
		maxPeersToAsk = new Integer((String) configMap.get("numPeers2ask")).intValue();
	}

	public boolean start(int local_port, String local_ip, int remote_port,
			String remote_ip, String db_service_id, String db_hostname,
			String db_port, String username, String password, boolean create) {

		// The email becomes peerID@host, using the reverse-looked-up name of local_ip when it
		// resolves and local_ip itself otherwise; peerID MinervaTestPeer on a host named node1
		// gives MinervaTestPeer@node1, and with no peerID the prefix is MinervaPeer.
		email = (String) configMap.get("peerID");
		
		String uname = null;
		boolean gotname = false;
		try {
			uname = InetAddress.getByName(local_ip).getHostName();
			gotname = true;
		} catch (UnknownHostException e1) {
		}
		email = (email==null)?("MinervaPeer@"+(gotname?uname:local_ip)) : email + "@"+(gotname?uname:local_ip);
		
		// Database type precedence: the type of already stored dbSettings, then a type set earlier
		// on this object, then the dbtype key, then cloudscape.
		if (this.DB_Type == null)
			this.DB_Type = (String) configMap.get("dbtype");
		this.DB_Type = (dbSettings != null) ? dbSettings.type
				: (this.DB_Type == null ? "cloudscape" : this.DB_Type);

		minervaPeer = new MinervaPeer();

		MinPeerDescriptor local_Peer = new MinPeerDescriptor(local_ip,
				local_port);
		local_Peer.setEmail(email);
		
		// Both the join below and createPeer read this network back from the overlay, so it must
		// be installed first.
		minervaPeer.minervaOverlay.setOverlayNetwork(new MinNetwork(local_Peer));
		
		
		
		boolean status = true;
		// create starts a new ring through CreateJoin with remote_ip:remote_port as bootstrap
		// address; otherwise the peer joins the existing ring through MinNetwork.
		if (create) {
			System.out.println("Create Pastry ring... Local Port: "+local_port);
			
			try {
				Environment env = new Environment();
				InetSocketAddress bootaddress = new InetSocketAddress(remote_ip,
						remote_port);
				CreateJoin join = new CreateJoin();
				status = join.login(local_port, bootaddress, env, email, false);
				pastryNode = join.getNode();
				
			} catch (Exception e) {
				// An exception while creating the ring returns at once, without starting the
				// console or printing the generic error.
				e.printStackTrace();
				return false;
			}

			if (status) {
				// On success the peer's collection statistics are loaded from the DBAccess that
				// dbLogin just opened.
				boolean isConnected = dbLogin(db_service_id, db_hostname,
						db_port, username, password);
				if (isConnected)
					minervaPeer.setCollectionStatistics(dbAccess
							.getCollectionStatistics());
				else {
					// Tears the node down when the database is unreachable; the console does not
					// start.
					status = false;
					pastryNode.destroy();
					pastryNode = null;
					minervaPeer = null;
					System.out.println("ERROR: Coulnd't connect to database");
				}
			} else
				System.out.println("ERROR: Local port not available");
		} else {
			System.out.println("Join pastry ring... "
							+ "\t Local Port: " + local_port + "\t Bootstrap: "
							+ remote_ip + ":" + remote_port);
			
			MinPeerDescriptor remote_Peer = new MinPeerDescriptor(remote_ip,
					remote_port);

			try {
				status = ((MinNetwork) minervaPeer.minervaOverlay
						.getOverlayNetwork()).join(local_Peer, remote_Peer);
				if (status) {
					// The node is read from the network after a successful join and before
					// dbLogin, because createPeer does nothing while pastryNode is null.
					pastryNode = ((MinNetwork) minervaPeer.minervaOverlay
							.getOverlayNetwork()).getPastryNode();
					// As on the create path, the node is torn down when the database is
					// unreachable; the console does not start.
					if (!dbLogin(db_service_id, db_hostname, db_port, username,
							password)) {
						status = false;
						pastryNode.destroy();
						System.out.println("ERROR: Coulnd't connect to database");
					}
				} else
					System.out.println("ERROR: Remote peer unavailable");
			} catch (Exception e) {
				e.printStackTrace();
				status = false;
			}
		}
		if (status) {
			// Only a fully connected peer gets the console thread; start returns right after
			// launching it while the thread keeps reading input.
			new servant().start();

		} else {
			System.out.println("Error");
		}
		return status;
	}

	/**
	 * Stores the settings for the peer's local database and creates the peer
	 * on top of it.
	 * 
	 */
	private boolean dbLogin(String db_service_id, String db_hostname,
			String db_port, String username, String password) {

		// Uses DB_Type as resolved in start, so this runs after that step.
		DBSettings settings = new DBSettings();
		
		System.out.println("Connecting to " + DB_Type
				+ "-Database " + db_service_id + "@" + db_hostname + ":"
				+ db_port);
			
		
			settings.setP2pHostName(db_hostname);
			settings.setP2pServiceID(db_service_id);
			settings.setP2pPort(db_port);
			settings.setP2pUserName(username);
			settings.setP2pUserPassword(password);
			settings.setDbType(DB_Type);

			// Stored in the field before createPeer, which builds DBAccess from this.dbSettings.
			dbSettings = settings;
			String tableVersion = (String) configMap.get("tableVersion");
			// With tableVersion 2nd, the endsWith check skips interchangeSymbols once the document
			// table name already ends with 2nd, so later logins do not call it again.
			if("2nd".equals(tableVersion)){
				if(!DBTableNames.getDocumentTableName().endsWith(tableVersion))
					DBTableNames.interchangeSymbols();
			}
			// Only an exception counts as failure; both preconditions of createPeer hold here,
			// since start sets pastryNode before calling and dbSettings was set just above.
			try {
				createPeer();
				return true;

			} catch (Exception e) {
				System.out.println("[LoginDatabaseFrameOracle]" + e);
				e.printStackTrace();
				return false;
			}
	}

	/**
	 * Opens the database access, installs the event handler and creates the
	 * peer. If startRMIServer is set in the configuration, an RMI server
	 * is started and the event handler is set to use the server instance too.
	 * 
	 */
	public String createPeer() throws Exception {
		
		// Missing preconditions give a message instead of an exception; an empty string means the
		// peer was built.
		if (this.dbSettings == null) {
			return "No Database Connection available!";
		}
		if (this.pastryNode == null) {
			return "Not connected to the Pastry Network!";
			}
		
			dbAccess = new DBAccess(this.dbSettings);
		
		
		// The event handler needs the Pastry node, maxPeersToAsk and the email; it is installed
		// before the ID print and the result listener, which both read it back from the network.
		System.out.println("Max number of peer to ask : " + this.maxPeersToAsk);
		
		((MinNetwork)minervaPeer.minervaOverlay
		.getOverlayNetwork()).setEventHandler(new MinEventHandler(pastryNode, maxPeersToAsk, email));
		
		
		System.out.println("Peer Id of : "+this.email+" is: "+((MinNetwork) minervaPeer.minervaOverlay
				.getOverlayNetwork()).getEventHandler().endpoint.getId());
		// the console shows the merged results of each query
		((MinNetwork) minervaPeer.minervaOverlay.getOverlayNetwork()).getEventHandler().register(EventManagerRegistry.INCOMING_QUERY_RESULTS, new EventManager() {
			public Object handleEvent(Object results, String query) {
				System.out.println(((MinResultList) results).getEstimatedNumResults() + " results for query " + query);
				for (Iterator it = ((MinResultList) results).iterator(); it.hasNext();) {
					MinResultObject result = (MinResultObject) it.next();
					MinTargetObject target = (MinTargetObject) result.getTargetObject();
					// One line per result: URL, the first score or '-' when no scores are
					// attached, and the peer holding the document.
					System.out.println(target.getUrl() + "  score " + (result.getScores() == null ? "-" : "" + result.getScores()[0]) + "  peer " + target.getPeerId());
				}
				return null;
			}
		});
		// The peer is created only after the handler and listener are in place, with the same
		// network and node used above.
		minervaPeer.create(email, dbAccess,
				(MinNetwork) minervaPeer.minervaOverlay.getOverlayNetwork(),
				pastryNode);
		// startRMIServer must be present, and only the exact string true starts the server; a
		// failure to start it ends the whole process with status 1.
		if (((String)configMap.get("startRMIServer")).equals("true")) {
			try {
				rmiServer = new RmiServer((MinQueryProcessor) minervaPeer.minervaOverlay
						.getQueryProcessor(), email,rmiDefaultPort,rmiActualPort);
				((MinEventHandler) minervaPeer.minervaOverlay
						.getOverlayNetwork().getEventHandler())
						.setRmiServer(rmiServer);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	

		return "";
	}
}
