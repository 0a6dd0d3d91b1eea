/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.selector;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs timer tasks on daemon threads after their delay. */
public class Timer {
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4, r -> {
        Thread t = new Thread(r, "timer");
        t.setDaemon(true);
        return t;
    });

    public void schedule(TimerTask task) {
        schedule(task, 0);
    }

    public void schedule(final TimerTask task, long delay) {
        task.setScheduledExecutionTime(System.currentTimeMillis() + delay);
        executor.schedule(() -> {
            try {
                task.execute(null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
