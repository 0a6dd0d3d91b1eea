package rmi;

import eu.sapir.search.Query;
import eu.sapir.search.QueryProcessor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import peer.config.PeerConfig;

import search.minervapi.MinQuery;
import search.minervapi.MinQueryProcessor;
import search.minervapi.MinResultList;
import search.query.CreateQuery;

/**
 * RMI server that forwards remote queries to the Minerva query processor and
 * hands the collected results back to the caller.
 * <p>
 * The local IP address is read from "resources/conf/minervaconfig.xml".
 */
public class RmiServer extends UnicastRemoteObject  implements ReceiveMessageInterface{
    static final String defaultServer = "localhost";
    
    static final String defaultPort= "9666";

	/**
	 * Field initialisers run right after super(), so the config is loaded before the constructor
	 * body reads "localIP".
	 */
	public Map configMap = PeerConfig.getConfigFromStream(this.getClass().getClassLoader().
                                           getResourceAsStream("resources/conf/minervaconfig.xml"),true);

	int thisPort;
	String thisAddress;
	String senderEmail;
    MinQueryProcessor minervaQueryProcessor; 
	CreateQuery prepareQuery;
	HashMap query2results = new HashMap();
	public MinResultList queryResultList = null;
    Registry registry;

    /**
     * Exports this object and binds it as "rmiServer" in a registry created on the given port.
     *
     * @throws java.rmi.RemoteException if error in remote invocation framework
     */
    public RmiServer(QueryProcessor minervaQueryProcessor, String senderEmail, int port_for_register, int port_for_connect) throws RemoteException {
        // super() already exports this object on an anonymous port. It is unexported below so the
        // second export, with the custom factories, does not fail as already exported.
        super();
        this.minervaQueryProcessor = (MinQueryProcessor) minervaQueryProcessor;
        this.senderEmail = senderEmail;
		this.thisAddress = (String)this.configMap.get("localIP");
		this.thisPort = port_for_register;

		System.out.println("this address="+thisAddress+",port="+thisPort);

        try {
            RMIClientSocketFactory csf = new ClientSocketFactory();
            RMIServerSocketFactory ssf = new ServerSocketFactory();

            unexportObject(this, true);

            Remote stub =  UnicastRemoteObject.exportObject(this, port_for_connect, csf, ssf);

            // Exceptions here are only printed, and the constructor still returns normally.
            registry = LocateRegistry.createRegistry(thisPort);
            registry.rebind("rmiServer", stub);
            System.out.println("HelloImpl bound in registry");

        } catch (Exception e) {
            System.out.println("Exception occurred: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Registers the query for result collection and starts its execution.
     *
     * @throws java.rmi.RemoteException if error in invocation framework
     */
    public void processQuery(Query query, int peersPerKeyword)  throws java.rmi.RemoteException 
    {
		MinQuery minervaquery = (MinQuery)query;
		long oldtime = minervaquery.getTimeStamp();
		minervaquery.setSenderEmail(senderEmail );
		synchronized (this) {
			// A null value marks the query as pending. The key is getQueryString(), and callers of
			// getResults and setResults must use the same string.
			this.query2results.put(minervaquery.getQueryString(), null);
		}
		// restart the query's timer on arrival
		minervaquery.setTimeStamp(System.currentTimeMillis());

		// Integer division, so this prints whole seconds.
		System.out.println("Reset Time. Difference: " + (System.currentTimeMillis() - oldtime)/1000);

        minervaQueryProcessor.executeQuery(minervaquery, peersPerKeyword);
    }

  	public void processRandomAccessQuery(Query query, String[] URIs)  throws java.rmi.RemoteException 
    {
		MinQuery minervaquery = (MinQuery)query;
		long oldtime = minervaquery.getTimeStamp();
		minervaquery.setSenderEmail(senderEmail );
		synchronized (this) {
			this.query2results.put(minervaquery.getQueryString(), null);
		}
		// restart the query's timer on arrival
		minervaquery.setTimeStamp(System.currentTimeMillis());

		System.out.println("Reset Time. Difference: " + (System.currentTimeMillis() - oldtime)/1000);

        // URIs must be non-null; its length is passed as the count.
        minervaQueryProcessor.executeRandomAccessQuery(minervaquery, URIs, URIs.length);
    }


    /**
     * Blocks until results for the given query string have been set, then
     * removes and returns them.
     */
    public MinResultList getResults(String query){
		MinResultList result = null;
		while(true){
			synchronized (this) {
				// get returns null both for pending and for unknown keys, so waiting also covers
				// queries not yet registered. The loop re-checks after every wake-up.
				if (query2results.get(query) == null){
					try{
						this.wait();
					}catch(Exception e){}
					continue;
				}
				result = (MinResultList)query2results.get(query);
				// Removed so each result is handed out once; a second call for the same string
				// blocks again.
				query2results.remove(query);
				return result;
			}
		}
	}
	
    public void setResults(String queryString, MinResultList queryResultList){
        synchronized (this) {
			this.query2results.put(queryString, queryResultList);
	        // notifyAll, because waiters for different query strings share this monitor and each
	        // must re-check its own key.
	        this.notifyAll();
        }
    }

    /**
     * provide simple method to allow outside processes to shutdown the server
     * @throws RemoteException if communication error or shutdown error
     */
    public void shutdown() throws java.rmi.RemoteException
    {
        unexportObject(this, true);
        unexportObject(registry, true);
    }

}
