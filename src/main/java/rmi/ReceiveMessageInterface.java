/*
 * Remote interface a peer exposes: start a keyword query or a query restricted to given URIs, then
 * fetch the result list by query string.
 */
package rmi;

import eu.sapir.search.Query;

import java.rmi.Remote;
import java.rmi.RemoteException;

import search.minervapi.MinResultList;

public interface ReceiveMessageInterface extends Remote{
	void processQuery(Query query, int peersPerKeyword) throws RemoteException;
	void processRandomAccessQuery(Query query, String[] URIs) throws RemoteException;
	MinResultList getResults(String query) throws RemoteException;
}
