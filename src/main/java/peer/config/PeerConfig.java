/*
 * Defines the configuration keys and turns an XML configuration into a map of them. getStringArray
 * hands the parser handler the key names, collected by reflection from the CONFIG_ constants. When
 * refreshing, getConfigFromStream then rewrites the local address, the remote address and port,
 * and the createPeerNetwork flag from what the machine and the values allow. A parse failure, or a
 * missing file in getConfigFromFile, yields the fixed defaults of getStandardConfig instead.
 */
package peer.config;

import indexing.utils.ConfigFileParserHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PeerConfig {

	public final static String CONFIG_REPLICATION_DEGREE = "replicationdegree";

	public final static String CONFIG_PUSH_ENABLED = "push";

	public final static String CONFIG_PULL_ENABLED = "pull";

	public final static String CONFIG_DF_THRESHOLD = "dfthreshold";

	public final static String CONFIG_DB_TYPE = "dbtype";
	
	public final static String CONFIG_QUERY_STEMMING = "stemming4queries";

	public final static String CONFIG_TABLEVERSION = "tableVersion";
	
	public final static String CONFIG_KEYWORDHACK = "keywordHack";
	
	public final static String CONFIG_STORAGE = "storage";

	public final static String CONFIG_CONJUNCTIVE = "conjunctive";

	public final static String CONFIG_DB_HOSTNAME = "dbhostname";

	public final static String CONFIG_DB_DATABASE_ID = "dbdbid";

	public final static String CONFIG_DB_USERNAME = "dbusername";

	public final static String CONFIG_DB_PASSWORD = "dbpassword";

	public final static String CONFIG_DB_PORT = "dbport";

	public final static String CONFIG_NETWORK_PEERID = "peerID";

	public final static String CONFIG_NETWORK_LOCAL_HOSTNAME = "localIP";

	public final static String CONFIG_NETWORK_LOCAL_PORT = "localPort";

	public final static String CONFIG_NETWORK_RMI_START = "startRMIServer";

	public final static String CONFIG_NETWORK_RMI_SERVER_PORT = "rmiServerPort";
	
	public final static String CONFIG_NETWORK_RMI_CLIENT_PORT = "rmiClientPort";

	
	public final static String CONFIG_NETWORK_NUM_PEERS_TOASK = "numPeers2ask";

	public final static String CONFIG_NETWORK_EXISTINGPEER_HOSTNAME = "remoteIP";

	public final static String CONFIG_NETWORK_EXISTINGPEER_PORT = "remotePort";

	public final static String CONFIG_NETWORK_CREATE = "createPeerNetwork";

	public final static String CONFIG_LOGGER_FILENAME = "loggerfilename";

	public final static String CONFIG_LOGGER_TYPE = "loggertype";

	public final static String CONFIG_LOGGER_LEVEL = "loglevel";

	/**
	 * The defaults hold no localIP, localPort or database connection keys, so callers reading
	 * those from this map get null.
	 */
	public static Map getStandardConfig() {
		Map map = new HashMap();

		// push and replication
		map.put(CONFIG_REPLICATION_DEGREE, "5");
		map.put(CONFIG_PUSH_ENABLED, "true");
		map.put(CONFIG_PULL_ENABLED, "true");
		map.put(CONFIG_DF_THRESHOLD, "0");

		// db
		map.put(CONFIG_DB_TYPE, "oracle");
		
		// storage
		map.put(CONFIG_STORAGE, "memory");

		// queries
		map.put(CONFIG_CONJUNCTIVE, "false");
		map.put(CONFIG_KEYWORDHACK, "false");
		map.put(CONFIG_QUERY_STEMMING, "true");

		// logger
		map.put(CONFIG_LOGGER_TYPE, Log4Us.consoleAppender);
		map.put(CONFIG_LOGGER_FILENAME, "log.txt");
		map.put(CONFIG_LOGGER_LEVEL, "OFF");

		// network peer config
		map.put(CONFIG_NETWORK_EXISTINGPEER_HOSTNAME, "localhost");
		map.put(CONFIG_NETWORK_EXISTINGPEER_PORT, "" + 9001);
		map.put(CONFIG_NETWORK_PEERID, "MinervaTestPeer");
		map.put(CONFIG_NETWORK_RMI_START, "false");
		map.put(CONFIG_NETWORK_RMI_SERVER_PORT,"9666");
		map.put(CONFIG_NETWORK_RMI_CLIENT_PORT,"9100");
		
		
		map.put(CONFIG_NETWORK_CREATE, "false");
		map.put(CONFIG_NETWORK_NUM_PEERS_TOASK, "2");

		return map;
	}

	public static Map getConfigFromFile(String fileName, boolean refresh) {
		try {
			return getConfigFromStream(new FileInputStream(new File(fileName)),
					refresh);
		} catch (java.io.FileNotFoundException e) {
			return getStandardConfig();
		}

	}
	/**
	 * Parses the configuration from the given stream. The refreshCfgValues
	 * argument indicates whether the local and remote IP/port values should
	 * be determined and written back or left as before.
	 * 
	 * @param s
	 *            the stream holding the configuration
	 * @param refreshCfgValues
	 *            whether the network values are to be refreshed
	 * @return the configuration map, or the standard configuration on error
	 */
	public static Map getConfigFromStream(InputStream s, boolean refreshCfgValues) {
		try {
			// create a new factory object
			SAXParserFactory fac = SAXParserFactory.newInstance();
			SAXParser parser = fac.newSAXParser();
			ConfigFileParserHandler handler = new ConfigFileParserHandler(
					getStringArray());
			// Parse the input
			parser.parse(s, handler);
			Map configMap = handler.getConfigMap();

			if (refreshCfgValues) {
				//get the relevant configuration parameters
				String remoteIP = (String) configMap
						.get(CONFIG_NETWORK_EXISTINGPEER_HOSTNAME);
				String remotePort = (String) configMap
						.get(CONFIG_NETWORK_EXISTINGPEER_PORT);
				String localIP = (String) configMap
						.get(CONFIG_NETWORK_LOCAL_HOSTNAME);
				String localPort = (String) configMap
						.get(CONFIG_NETWORK_LOCAL_PORT);
				

				InetAddress lip = null;
				InetAddress rip = null;
				boolean gotit = false;
				try {
					//first check if the local ip address was set as a system property
					String env_loc_ip = System.getProperty("MINERVA_LOCAL_IP");//it should be an IP4 adress
					if(env_loc_ip!=null){
						if(env_loc_ip.matches("\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}")){//check for the shape "ddd.ddd.ddd.ddd"
							System.out.println("using local ip as given by the env variable");
							lip = InetAddress.getByName(env_loc_ip);
							System.out.println("" +lip.toString());
							gotit=true;
							configMap.put(CONFIG_NETWORK_LOCAL_HOSTNAME,env_loc_ip);
						}
					}
					
				}
				catch (UnknownHostException ue) {
					gotit=false;
				}
				

				if (!gotit)
				{
					// Without the property, the address the operating system picks for an outbound
					// connection on port 80 is taken.
					try {
						Socket temp = new Socket("yahoo.com", 80);
						lip  = temp.getLocalAddress();
						temp.close();
						System.out.println("-----localAddress----->"+lip);
						gotit = true;
					}
					catch  (Exception e) {
						// After a failed probe the local host address is used; when its name is
						// localhost, a dotted localIP from the file replaces it, and the name
						// localhost is resolved only if these lookups throw.
						try
						{
							lip = InetAddress.getLocalHost();
							if(!lip.getHostName().equals("localhost")){
								gotit=true;
							}
							else if(localIP!=null){
								//fall back to the local ip address given in the configuration
								if(localIP.matches("\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}")){//check for the shape "ddd.ddd.ddd.ddd"
											System.out.println("using local ip as given by the env variable");
											lip = InetAddress.getByName(localIP);
											System.out.println(lip.toString());
											gotit=true;
										}
							}
							
						}
						catch  (Exception ee) {
							lip = InetAddress.getByName("localhost");
						}
					}
					// The address found is written back as localIP in numeric form.
					configMap
					.put(CONFIG_NETWORK_LOCAL_HOSTNAME, lip.getHostAddress());
				}
				
				// localPort must be numeric; a missing value throws here and the outer catch
				// returns the standard configuration.
				int lPort=new Integer(localPort);
				int rPort=lPort;
				// try to resolve as IP
				boolean create = true;
				if (remoteIP != null && remoteIP.matches("\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}")) {//check for the shape "ddd.ddd.ddd.ddd"
					try {
						rip = InetAddress.getByName(remoteIP);
						create = false;
					}
					catch (UnknownHostException ue) {
						rip = lip;
						create = true;
					}
						try {
							rPort = new Integer(remotePort);
						} catch (Exception e) {
							rip = lip;
							rPort=lPort;
							create=true;
						}
				} else {
					rip = lip;
					rPort = lPort;
				}
				// These three values overwrite the file's, so a createPeerNetwork set in the file
				// has no effect when refreshing.
				configMap.put(CONFIG_NETWORK_EXISTINGPEER_HOSTNAME, rip.getHostAddress());
				configMap.put(CONFIG_NETWORK_EXISTINGPEER_PORT,String.valueOf(rPort));
				configMap.put(CONFIG_NETWORK_CREATE, String.valueOf(create));
				
				
			}
			return configMap;

		} catch (Exception e) {
			e.printStackTrace();
			return getStandardConfig();
		}
	}

	public static String[] getStringArray() {
		String[] ret = null;
		List list = new ArrayList();
		// getFields returns only public fields, these constants among them, in no specified order,
		// so the array order is not fixed; a field that cannot be read is skipped.
		Field[] fields = PeerConfig.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			String temp = fields[i].getName();
			if (temp.startsWith("CONFIG_"))
				try {
					list.add(fields[i].get(null));
				} catch (Exception e) {
				}
		}
		ret = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = (String) list.get(i);
		}
		return ret;
	}

	public static void main(String args[]) {
		
	}
	
}
