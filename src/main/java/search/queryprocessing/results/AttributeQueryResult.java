/*
 * Extends MinTargetObject to carry a peer descriptor and an integer document id, stored as fields
 * that start as null and 0 until set.
 */
package search.queryprocessing.results;

import indexing.minervapi.MinTargetObject;

import networking.minervapi.MinPeerDescriptor;

public class AttributeQueryResult extends MinTargetObject {
	private static final long serialVersionUID = -8993263609863092215L;
	private MinPeerDescriptor pd = null;
	private int docid = 0;

	@Override
	public void setPeerDescriptor(MinPeerDescriptor pd) {
		this.pd = pd;
	}

	public void setDocId(int id) {
		docid = id;
	}

	public int getDocumentId() {
		return docid;
	}
}
