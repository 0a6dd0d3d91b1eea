/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past;

public class PastException extends Exception {
    private static final long serialVersionUID = 1L;

    public PastException(String message) {
        super(message);
    }
}
