/*
 * Connects over RMI to a remote peer whose address and port come from the configuration. It then
 * sends two-keyword queries built from a fixed word list and prints each hit's object id, URL and
 * first score. The query processor is taken from the overlay after remoteConnection, so the
 * connection has to be opened first. Queries run one after another, with a two-second pause before
 * each.
 */
package rmi;

import eu.sapir.search.Query;

import indexing.minervapi.MinTargetObject;

import java.util.Iterator;
import java.util.Map;

import peer.MinOverlay;
import peer.config.PeerConfig;

import search.minervapi.MinQueryProcessor;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;

/**
 * Sends pairs of test keywords as queries to a remote peer and prints the results.
 */
public class ExecuteMinervaQuery {

    /**
     * Loaded once, when the class initialises, from a classpath resource. The remoteIP and
     * rmiServerPort entries must both be present.
     */
    public static Map configMap = PeerConfig.getConfigFromStream(Thread.currentThread().
            getContextClassLoader().getResourceAsStream("resources/conf/minervaconfig.xml"),true);

    public static void execute(){
        String[] queries = {"yellow","dog","nice","beach","king","sky","people","cute","nature","flower","animal"};
        String peerIP = (String) configMap.get("remoteIP");
        // new Integer throws NumberFormatException on a missing or non-numeric value, before any
        // connection is attempted.
        int peerPort = new Integer((String)configMap.get("rmiServerPort"));

        MinOverlay minervaOverlay = new MinOverlay();
        minervaOverlay.remoteConnection(peerIP,peerPort);
        MinQueryProcessor minervaQueryProcessor = (MinQueryProcessor)minervaOverlay.getQueryProcessor();

        // j is the offset of the second keyword relative to the first one
        int j = 0;
        for (int i=0; i < queries.length;i++) {
			// Example with 11 words: at i=10 and j=0 this picks queries[10] and queries[11%11=0],
			// giving "animal yellow". The offset 1+j runs from 1 to 10, so a word is never paired
			// with itself.
			String queryString = queries[i]+" "+queries[(i+1+j)%queries.length];
			System.out.println("\n\nquery: (j/i: "+j+"/"+i+"): " + queryString);
			int numResults = 20;
			int from =0;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Query query = minervaOverlay.createQuery(queryString);
            MinResultList minervaResultList = (MinResultList)minervaQueryProcessor.executeQuery(query,from,numResults);
            System.out.println("The results of the query :" + queryString + " are the following ");
            Iterator iter = minervaResultList.iterator();
            while(iter.hasNext()){
                MinResultObject minervaResultObject = (MinResultObject)iter.next();
                MinTargetObject minervaTargetObject = (MinTargetObject)minervaResultObject.getTargetObject();
                System.out.println("MediaURI: "+ minervaTargetObject.getObjectId());
                System.out.println("url: "+minervaTargetObject.getUrl());
                System.out.println("scores: "+minervaResultObject.getScores()[0]);
            }
            System.out.println("end of printing results");

			// Setting i to -1 lets the loop's i++ restart at 0. The method returns once j reaches
			// 10, so it sends 10 passes of 11 queries, 110 in all.
			if(i  == queries.length-1){
				// restart from the first keyword with the next offset
				i = -1;
				j++;
				if (j == queries.length-1){
					return;
				}
			}
		}
    }

    public static void main(String[] args) {
        execute();
    }
}
