/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.selector;

public class SelectorManager {
    private final Timer timer = new Timer();

    public Timer getTimer() {
        return timer;
    }
}
