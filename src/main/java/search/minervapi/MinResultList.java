/*
 * Collects one peer's query results in an ArrayList. The feature groups, weights and aggregate
 * function are fixed at construction, while the peer descriptor, peer score, statistics and
 * expansion terms are set afterwards. Results are appended unsorted by add and ordered on demand
 * by sort, which ranks by first score, highest first. getDocIDs requires every result to be a
 * MinResultObject wrapping a MinTargetObject.
 */
package search.minervapi;

import eu.sapir.contentmanagement.FeatureGroup;
import eu.sapir.search.QueryAnalyser;
import eu.sapir.search.ResultList;
import eu.sapir.search.ResultObject;

import indexing.minervapi.MinTargetObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import networking.minervapi.MinPeerDescriptor;

import peer.config.Log4Us;

import search.peerlistprocessing.CollectionStatistics;

/**
 * This class is here to collect and sort QueryResults from the Pastry
 * Overlay.
 * 
 * 
 */
public class MinResultList implements ResultList, Serializable {
	private static final long serialVersionUID = -4692004422896064152L;

	protected final FeatureGroup[] featureGroups;

	protected final float[] weights;

	protected final QueryAnalyser.AggregateFunction aggregateFunction;

	/**
	 * getAllResults returns this list itself, not a copy, so changes made by callers change this
	 * result list.
	 */
	protected final List<ResultObject> resultList = new ArrayList<ResultObject>();

	private List expansionTerms;

	// Holds CollectionStatistics for this Peer.
	private CollectionStatistics collectionStatistics;

	// Holds a List of CollectionTermStatistics for this Peer.
	private List collectionTermStatisticsList;

	// Holds this resultlist origination's peerDescriptor.
	private MinPeerDescriptor pd;

	// Temp variable, to hold a peerScore.
	private double peerScore;

	public MinResultList(FeatureGroup[] featureGroups, QueryAnalyser.AggregateFunction aggregateFunction, float[] weights) {
		this.featureGroups = featureGroups;
		this.aggregateFunction = aggregateFunction;
		this.weights = weights;
	}

	@Override
	public FeatureGroup[] getFeatureGroups() {
		return this.featureGroups;
	}

	@Override
	public float[] getWeights() {
		return this.weights;
	}

	@Override
	public QueryAnalyser.AggregateFunction getAggregateFunction() {
		return this.aggregateFunction;
	}

	@Override
	public Collection<ResultObject> getAllResults() {
		return this.resultList;
	}

	/**
	 * The estimate is just the number of results currently held.
	 */
	@Override
	public int getEstimatedNumResults() {
		return this.resultList.size();
	}

	public void setPeerDescriptor(MinPeerDescriptor pd) {
		this.pd = pd;
	}

	public MinPeerDescriptor getPeerDescriptor() {
		return this.pd;
	}

	public double getPeerScore() {
		return peerScore;
	}

	public void setPeerScore(double d) {
		this.peerScore = d;
	}

	/**
	 * Adds a result to this list. Does not check for duplicates, does not
	 * sort.
	 * 
	 * @param resultObject
	 *            the result to add to the previous results.
	 */
	public void add(ResultObject resultObject) {
		this.resultList.add(resultObject);
	}

	public Iterator iterator() {
		return this.resultList.iterator();
	}

	@Override
	public String toString() {
		return resultList.toString();
	}

	public List getExpansionTerms() {

		// A missing list is logged as fatal and replaced by a new empty list that is not stored,
		// so adding to the returned list does not change this object.
		if (expansionTerms == null) {
			Log4Us.fatal("[QueryResultList] Found empty ExpansionTerms!");
			return new ArrayList();
		}

		return expansionTerms;
	}

	public void setExpansionTerms(List list) {
		this.expansionTerms = list;
	}

	public CollectionStatistics getCollectionStatistics() {
		return collectionStatistics;
	}

	public void setCollectionStatistics(CollectionStatistics collectionStatistics) {
		this.collectionStatistics = collectionStatistics;
	}

	public List getCollectionTermStatisticsList() {
		return collectionTermStatisticsList;
	}

	public void setCollectionTermStatisticsList(List collectionTermStatisticsList) {
		this.collectionTermStatisticsList = collectionTermStatisticsList;
	}

	@Override
	public ResultObject getResultObject(int index) {
		return this.resultList.get(index);
	}

	
	/**
	 * Return a list of doc ids contained in this ResultList
	 * 
	 */
	public List getDocIDs (){
		// The ids keep the order of the result list, and any element that is not a MinResultObject
		// with a MinTargetObject throws ClassCastException.
		List docIds = new ArrayList();
		MinResultObject resultObject = null;

		Iterator iter = resultList.iterator();
		while (iter.hasNext()){
			resultObject = (MinResultObject) iter.next();
			docIds.add(((MinTargetObject) resultObject.getTargetObject()).getId());
		}
		
		return docIds;
	}
	
	/**
	 * Collections.sort is stable, so results with equal first scores keep their insertion order.
	 * Every result needs a non-empty scores array.
	 */
	public void sort() {
		Collections.sort(resultList, MinResultObject.getComparator());
	}
}
