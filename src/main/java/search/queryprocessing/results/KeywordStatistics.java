/*
 * Carries one keyword's absolute and relative term frequencies, plus optional collection-wide
 * statistics, through custom Java serialization. writeObject and readObject handle the fields in
 * the same fixed order, so the two must change together.
 */
package search.queryprocessing.results;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import search.peerlistprocessing.CollectionTermStatistics;

public class KeywordStatistics implements Serializable {
	private static final long serialVersionUID = -8433242741794092854L;

	private String term; //the keyword
	private int tf; // the absolute term frequency
	private double rtf; //the relative term frequency
	/**
	 * No constructor or setter here assigns this, so it stays null unless set elsewhere, and it is
	 * still written and read during serialization.
	 */
	private CollectionTermStatistics collectionTermStatistics = null;
	
	public KeywordStatistics() {};
	
	public KeywordStatistics(String term, int tf, double rtf) {
		super();
		this.term = term;
		this.tf = tf;
		this.rtf = rtf;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("-KeywordStatistics:(").append(term).append(",").append(tf).append(",").append(rtf).append(")").toString();
	}
	
	//This method controls the serialization of KeywordStatistics
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Any exception here, such as a null term passed to writeUTF, is printed and replaced by
		// an IOException naming this method.
		try {
			out.writeUTF(term);
			out.writeInt(tf);
			out.writeDouble(rtf);
			out.writeObject(collectionTermStatistics);

		} catch(Exception e) {
			e.printStackTrace();
			throw new IOException("KeywordStatistics.writeObject()");
		}
	}

	//This method controls the deserialization of KeywordStatistics
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads in the order written above; a ClassNotFoundException from readObject is also
		// turned into an IOException.
		try {
			term = in.readUTF();
			tf = in.readInt();
			rtf = in.readDouble();
			collectionTermStatistics = (CollectionTermStatistics)in.readObject();
		} catch(Exception e) {
			e.printStackTrace();
			throw new IOException("KeywordStatistics.readObject()");
		}
	}

	public double getRtf() {
		return rtf;
	}

	public String getTerm() {
		return term;
	}

	public int getTf() {
		return tf;
	}

	public void setRtf(double rtfValue) {
		rtf = rtfValue;
	}

	public void setTerm(String termValue) {
		term = termValue;
	}

	public void setTf(int tfValue) {
		tf = tfValue;
	}

}
