/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.selector;

import rice.environment.time.TimeSource;

/** A task that runs at most once, whether the timer or a direct execute call starts it first. */
public abstract class TimerTask implements Runnable {
    private long scheduledExecutionTime;
    private boolean started;
    private boolean cancelled;

    public abstract void run();

    public synchronized boolean cancel() {
        boolean wasPending = !started && !cancelled;
        cancelled = true;
        return wasPending;
    }

    public synchronized long scheduledExecutionTime() {
        return scheduledExecutionTime;
    }

    synchronized void setScheduledExecutionTime(long time) {
        scheduledExecutionTime = time;
    }

    public void execute(TimeSource timeSource) {
        synchronized (this) {
            if (started || cancelled)
                return;
            started = true;
        }
        run();
    }
}
