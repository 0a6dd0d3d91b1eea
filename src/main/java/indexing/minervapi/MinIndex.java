/*
 * Adapts a Pastry-based posting layer to the Index interface. The posting and removal methods
 * forward to the PastPoster, adding the email given at construction as the last argument, while
 * key scans go straight to the GCPastImpl store. Configuration is read and written through
 * configMap. The poster, pastApp and configMap fields start null and must be assigned from outside
 * before the methods that use them are called.
 */
package indexing.minervapi;

import eu.sapir.indexing.Index;
import eu.sapir.indexing.IndexingUnit;
import eu.sapir.indexing.Key;
import eu.sapir.indexing.TargetObject;

import indexing.pastryindex.HelperApp;
import indexing.pastryindex.PastPoster;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import networking.management.Log4Us;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;

import rice.p2p.commonapi.IdSet;
import rice.p2p.past.gc.GCPastImpl;

public class MinIndex implements Index
{
	/**
	 * Public and null until assigned directly or through setPoster; postAll, removeAVContent,
	 * postInsertedAV and getTermList all dereference it.
	 */
	public PastPoster poster;
	public HelperApp helperApp;
	public GCPastImpl pastApp;
	/**
	 * Null until assigned from outside, so getConfig and setConfig throw NullPointerException
	 * until then. getConfig casts the stored value to String, so a non-String value put through
	 * setConfig fails with ClassCastException when read.
	 */
	public Map configMap = null;
	private String email;
	/**
	 * Kept only to be passed as the final argument of each posting and removal forwarded to the
	 * poster.
	 */
	public MinIndex(String email){
		this.email = email;
	}
	//publishes all Key-Value mappings
	public void postAll(){
		poster.postAll();
	}
	
	/**
	 * Removes the posting of an (attribute, value) pair for the given document.
	 */
	
	public void removeAVContent(String attribute, String value, String url, long docId, String peerId)
	{
		poster.removeAVContent(attribute, value, url, docId, peerId, email);
	}
	
	/**
	 * Posts an inserted (attribute, value) pair for the given document.
	 */
	public void postInsertedAV(String attribute, String value, String url, long docId, String peerId)
	{		
		poster.postInsertedAV(attribute, value, url, docId, peerId, email);	
	}
	public PastPoster getPoster() {
		return poster;
	}
	public void setPoster(PastPoster poster) {
		this.poster = poster;
	}
	public List getTermList() {
		return poster.getTermList();
	}
	public IdSet getAllPastKey(){
		//returns all keys stored in Pastry.
		return pastApp.scan();		
	}
	public String getConfig(String key) {
		return (String)configMap.get(key);
	}
	public void setConfig(String key, Object value) {
		configMap.put(key,value);
	}
	public boolean insert(IndexingUnit iu) {
		return true;
	}
	public boolean insert(IndexingUnit[] ius) {
		return true;
	}
	public boolean delete(IndexingUnit iu) {
		return true;
	}		
	public TargetObject[] lookup(Key key) {
		return null;
	}
	public TargetObject[][] lookupAllKeys() {
		return null;
	}
	public Key[] getAllKeys() {
		return null;
	}
	private void setLogger() {

		String c = "ConsoleAppender";
		if (!getConfig("loggertype").equals(c)) {
			// log to a file instead of the console
			c = "FileAppender";
			if (getConfig("loggertype").equals(c))
				try {
					FileAppender fa = new FileAppender(new SimpleLayout(),
							(String) getConfig("loggerfilename"));
					Log4Us.addAppender(fa);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}
		Log4Us.setLogLevel(Level.toLevel((String) getConfig("loglevel")));
	}
	
}
