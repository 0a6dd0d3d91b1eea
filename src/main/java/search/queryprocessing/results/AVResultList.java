/*
 * Collects attribute/value pairs, each with an email, for one document named by a URL and id, in
 * three parallel lists that addAVPair extends together so one index reads one entry.
 */
package search.queryprocessing.results;

import java.util.ArrayList;
import java.util.List;

public class AVResultList {
	List attributeList;
	List valueList;
	String url;
	String docid;
	List emailList;
	

	public AVResultList(String link, String id) {
		super();
		attributeList = new ArrayList();
		valueList = new ArrayList();
		url=link;
		docid=id;
		emailList = new ArrayList();
	}

	public void addAVPair(String attribute, String value, String email) {
		
		attributeList.add(attribute);
		valueList.add(value);
		emailList.add(email);
	}

	public String getAttribute(int index) {
		return (String) attributeList.get(index);
	}

	public String getValue(int index) {
		return (String) valueList.get(index);
	}
	
	public String getEmail(int index) {
		return (String) emailList.get(index);
	}

	/**
	 * Packs the attribute and value at that index into row 0 of a 1x2 array; the email is not
	 * included.
	 */
	public String[][] getAVPair(int index) {
		String[][] av = new String[1][2];
		av[0][0]=(String)attributeList.get(index);
		av[0][1]=(String)valueList.get(index);
		return av;
	}

	public String getUrl() {
		return url;
	}

	public String getDocid() {
		return docid;
	}

	public int size() {
		return attributeList.size();
	}

}
