/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice;

public interface Continuation {
    void receiveResult(Object result);

    void receiveException(Exception result);
}
