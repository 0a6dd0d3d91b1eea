package search.queryexpansion;

import java.io.Serializable;

/**
 * A candidate expansion term and its score. Both fields can be changed through setters. The fixed
 * serialVersionUID keeps serialized instances compatible as long as the fields stay unchanged.
 */
public class ExpansionTerm implements Serializable {

    /**
     * UID for serialization.
     */
    private static final long serialVersionUID = -63910337970847006L;
 
    
    /**
     * Constructor.
     * @param t
     * @param s
     */
    public ExpansionTerm(String t, double s) {
        this.term = t;
        this.score = s;
    }
     
    
    /**
     * @return Returns the score.
     */
    public double getScore() {
        return score;
    }
    /**
     * @return Returns the term.
     */
    public String getTerm() {
        return term;
    }
    /**
     * @param score The score to set.
     */
    public void setScore(double score) {
        this.score = score;
    }
    /**
     * @param term The term to set.
     */
    public void setTerm(String term) {
        this.term = term;
    }
    
    /**
     * internal term.
     */
    private String term;
    
    /**
     * internal score of the term
     */
    private double score;
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Produces "Term: <term> Score: <score>". A null term prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("Term: ");
        sb.append(this.term);
        sb.append(" Score: ");
        sb.append(this.score);
        return sb.toString();
    }
}
