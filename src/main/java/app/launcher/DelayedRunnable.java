package app.launcher;

import android.os.Handler;
import android.os.Looper;

/**
 * A measurement task that runs once after a delay on the main thread. Scheduling again replaces
 * the pending run, so only the latest delay counts.
 */
abstract class DelayedRunnable {
    private static Handler handler;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            execute();
        }
    };

    /**
     * Every task is made by the scheduler it belongs to; the delay itself needs only the main
     * looper, so nothing of the scheduler is kept.
     */
    DelayedRunnable(TaskScheduler scheduler) {
    }

    public abstract void execute();

    final void schedule(long delayMillis) {
        cancel();
        getHandler().postDelayed(runnable, delayMillis);
    }

    final void cancel() {
        getHandler().removeCallbacks(runnable);
    }

    /**
     * One main-looper handler is shared by every task; it is made on first use so that classes
     * can load before a Looper exists.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
