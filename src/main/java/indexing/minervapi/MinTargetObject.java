/*
 * Holds one indexed item: an identifier, URL, title, modification date, an attribute and value
 * pair, a numeric id, the owning peer's id and descriptor, and a mutable list of keyword
 * statistics. Instances are filled through setters after one of the two constructors, and clone
 * gives a field-by-field copy.
 */
package indexing.minervapi;

import eu.sapir.indexing.TargetObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import networking.minervapi.MinPeerDescriptor;

public class MinTargetObject implements Serializable, Cloneable,TargetObject
{
	private static final long serialVersionUID = -7774462347414353503L;
	private String minervaTargetObjectId =null ;
	private String url =null ;
	private String title ;
	private Date lastMod ;
	private long documentLength ; //doclen
	private long id ;
	private long maxTF ;
	private List keywordStatistics;//list of keyword statistics
	private String attribute;
	private String attValue;
	private String peerId ;
	private MinPeerDescriptor pd ;
	/**
	 * Starts with an empty keyword statistics list and the given peer descriptor; the other
	 * reference fields stay null and the numeric fields stay 0.
	 */
	public MinTargetObject(MinPeerDescriptor pd){
		this.minervaTargetObjectId = null;
		this.title = null ;
		this.lastMod = null ;
		this.keywordStatistics = new ArrayList();
		this.pd = pd ;
		this.peerId = null;
		this.attValue =null ;
		this.attribute = null ; 
	}
	public MinTargetObject(){
		this.minervaTargetObjectId = null;
		this.title = null ;
		this.lastMod = null ;
		this.keywordStatistics = new ArrayList();
		this.pd = null ;
		this.peerId = null;
		this.attValue =null ;
		this.attribute = null ; 
	}
	public String getObjectId(){
		return this.minervaTargetObjectId;
	}
	public String getUrl(){
		return this.url;
	}
	public String getTitle (){
		return this.title ;
	}
	public Date getLastMod (){
		return this.lastMod ;
	}
	public long getDocumentLength(){		
		return this.documentLength;
	}
	public long getMaxTF(){
		return this.maxTF;
	}
	/**
	 * Uses double division, so with both fields at 0 the result is 0.0/0.0 = NaN rather than an
	 * exception; a nonzero maxTF over a zero length would give Infinity.
	 */
	public double getMaxRTF(){
		return ((double)this.maxTF/(double)this.documentLength);
	}

	public String getAttribute() {
		return this.attribute;
	}
	public String getAttValue() {
		return this.attValue;
	}
	public long getId() {
		return this.id;
	}
	public String getPeerId() {
		return this.peerId;
	}
	public MinPeerDescriptor getPeerDescriptor() {
		return this.pd;
	}
	/**
	 * Returns the stored list itself, so additions by the caller change this object's statistics.
	 */
	public List getKeywordStatistics(){
		return this.keywordStatistics;
	}
	
	public void setObjectId(String minervaTargetObjectId){
		this.minervaTargetObjectId = minervaTargetObjectId;
	}							

	public void setUrl(String url){
		this.url = url;
	}

	public void setTitle(String title){
		this.title = title;
	}
	public void setLastMod(Date lastMod){
		this.lastMod = lastMod;
	}
	/**
	 * Since neither this setter nor setMaxTF assigns its field, getDocumentLength, getMaxTF and
	 * getMaxRTF only ever see the default 0 values.
	 */
	public void setDocumentLength(long documentLength) {
		// ignored, the document length is not stored
	}
	public void setMaxTF(long maxTF) {
		// ignored, the max tf is not stored
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public void setAttValue(String attValue) {
		this.attValue = attValue ;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setKeywordStatistics(List keywordStatistics) {
		this.keywordStatistics = keywordStatistics;
	}
	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}
	public void setPeerDescriptor(MinPeerDescriptor pd) {
		this.pd=pd;
	}	
	
	@Override
	public Object clone() {
		// Builds the copy through the no-argument constructor instead of Object.clone, then copies
		// each field; keywordStatistics, lastMod and pd are copied by reference, so the clone
		// shares that list, Date and descriptor with this object.
		MinTargetObject rs = new MinTargetObject();
		rs.documentLength = this.documentLength;
		rs.keywordStatistics = this.keywordStatistics;
		rs.lastMod = this.lastMod;
		rs.maxTF = this.maxTF;
		rs.pd = this.pd;		
		rs.title = this.title;
		rs.url = this.url;
		rs.minervaTargetObjectId = this.minervaTargetObjectId;
		rs.attribute = this.attribute;
		rs.id = this.id;	
		rs.peerId = this.peerId;
		rs.attValue = this.attValue;
		return rs;
	}
}
