/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.environment.time;

public interface TimeSource {
    long currentTimeMillis();

    void sleep(long delay) throws InterruptedException;
}
