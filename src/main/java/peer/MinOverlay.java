package peer;

import contentmanagement.minervapi.MinFeatureGroup;

import eu.sapir.contentmanagement.FeatureGroup;
import eu.sapir.indexing.Index;
import eu.sapir.networking.OverlayNetwork;
import eu.sapir.peer.Overlay;
import eu.sapir.search.Query;
import eu.sapir.search.QueryProcessor;

import indexing.minervapi.MinIndex;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import networking.minervapi.MinNetwork;

import rmi.ReceiveMessageInterface;

import search.minervapi.MinQuery;
import search.minervapi.MinQueryProcessor;
import search.query.CreateQuery;

/**
 * Overlay that supports only the "text" feature group and content similarity.
 */
public class MinOverlay implements Overlay{	
	// defines to which feature group the query is applied
	private MinFeatureGroup minervaFeatureGroups = new MinFeatureGroup("text");
	// the weight combine the local content similarity and index similarity; since we support only content similarity here the value is 1
	private float[] weights = new float[1];
	private MinQueryProcessor minervaQueryProcessor;
	private MinIndex minervaIndex;
	private MinNetwork minervaNetwork;
	
	// for the moment we have only content similarity
	public MinOverlay (){
		weights[0] = 1;
        minervaQueryProcessor = new MinQueryProcessor();
	}

	public FeatureGroup[] getFeatureGroups() {
		// Returns null rather than an array, so callers must check before iterating.
		return null;
	}

	public float[] getWeights() {
		return weights;
	}

	public QueryProcessor getQueryProcessor() {
		return minervaQueryProcessor;
	}
	
	/**
	 * @param minervaQueryProcessor QueryProcessor of Minerva
	 */
	public void setQueryProcessor(MinQueryProcessor minervaQueryProcessor){
		this.minervaQueryProcessor = minervaQueryProcessor;
	}

	/**
	 * create a query from a query String
	 */
	public Query createQuery(String queryString) {
		CreateQuery createQuery = new CreateQuery();
		return createQuery.start(queryString);
	}
	
	/**
	 * create a Minerva query from an SAPIR query
	 */
	public Query createQuery(Query query) {
		CreateQuery createQuery = new CreateQuery();
		MinQuery minervaQuery = createQuery.start(query.getQueryString());
		minervaQuery.setFeatureGroup(query.getFeatureGroup());
		minervaQuery.setMode(query.getMode());
		minervaQuery.setRange(query.getRange());
		minervaQuery.setType(query.getType());
		minervaQuery.setWeight(query.getWeight());
		return minervaQuery;
	}

	public OverlayNetwork getOverlayNetwork() {
		return minervaNetwork;
	}

	public void setOverlayNetwork(MinNetwork minervaNetwork){
		this.minervaNetwork = minervaNetwork;
	}
	
	/**
	 * returns an array of all instance variables of type index
	 */
	public Index[] getIndices() {
		// Holds null when no index has been set yet.
		Index[] indexes = {minervaIndex};
		return indexes;
	}
	
	/**
	 * @return Index of Minerva
	 */
	public MinIndex getIndex() {
		return minervaIndex;
	}
	
	public void setIndex(MinIndex minervaIndex) {
		this.minervaIndex = minervaIndex;
	}
	
	/**
	 * 
	 * @param featureGroup the feature group which should be checked
	 * @return true if featureGroup is supported
	 */
	public boolean isSupported(FeatureGroup featureGroup){
		// Compares by name only; throws NullPointerException if featureGroup or its name is null.
		return featureGroup.getName().equals(minervaFeatureGroups.getName());
	}

	/**
	 * 
	 * @param remoteIP
	 * @param remotePort 
	 * tries to connect with remote peer
	 */
	public void remoteConnection(String remoteIP, int remotePort) {
        try{
            minervaQueryProcessor.setRegistry(LocateRegistry.getRegistry(remoteIP , remotePort));
            minervaQueryProcessor.setRmiServer( (ReceiveMessageInterface )minervaQueryProcessor.getRegistry().lookup("rmiServer"));
            minervaQueryProcessor.setRmiCoordinates(remoteIP , remotePort);
        } catch (RemoteException e){
        	e.printStackTrace();
        } catch (NotBoundException e){
        	e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
	}
}
