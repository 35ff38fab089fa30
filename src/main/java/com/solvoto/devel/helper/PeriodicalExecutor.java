package com.solvoto.devel.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a task on the main looper. The task runs on the UI thread, except for the first run.
 */
public class PeriodicalExecutor {

    private int interval;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    private boolean mCancel = false;
    /**
     * Value is in milliseconds, as postDelayed expects.
     */
    private static final int DEFAULT_INTERVAL = 1000; // default to once a second

    /**
     * Create a new PeriodicalExecutor with Runnable run and the specific interval.
     *
     * @param run      The Runnable to execute.
     * @param interval The interval at which to call the execution.
     */
    public PeriodicalExecutor(final Runnable run, final int interval) {
        this.interval = interval;
        runnable = new Runnable() {
            @Override
            public void run() {
                run.run();
                if (!mCancel) { // only allow requeueing runnable if we haven't canceled
                    // The next run is queued only after this run finishes. A slow task therefore
                    // pushes all later runs back by its own duration.
                    handler.postDelayed(this, PeriodicalExecutor.this.interval);
                }
            }
        };
    }

    /**
     * Simple constructor. Calls the full constructor with the default interval.
     *
     * @param run The Runnable to execute.
     */
    public PeriodicalExecutor(final Runnable run) {
        this(run, DEFAULT_INTERVAL);
    }

    /**
     * Begin executing the execution code at set intervals.
     */
    public synchronized void startUpdates() {
        // The first run happens at once, on the caller's thread. Later runs happen on the main
        // thread.
        runnable.run();
    }

    /**
     * Halt the execution of the execution code.
     */
    public synchronized void stopUpdates() {
        // Removes only runs that are already queued. A run in progress will still queue the next
        // one.
        handler.removeCallbacks(runnable);
    }

    /**
     * Cancel the execution of the execution code. Prohibits the runnable from being rescheduled.
     */
    public synchronized void Cancel() {
        // Does not remove a run that is already queued. That run still executes once and then
        // stops requeueing.
        mCancel = true;
    }

}
