/*
 * Lets a Runnable be posted without keeping its task alive: Runner refers back to the WeakTask
 * only weakly and calls execute() only if the task still exists at run time.
 */
package app.launcher;

import java.lang.ref.WeakReference;

/**
 * {@link Runnable} wrapper holding only a {@link WeakReference}
 * to the task it runs.
 */
public abstract class WeakTask {

    /**
     * One Runner is created per task, so repeated getRunnable calls return the same object.
     */
    final Runner runner = new Runner(this);

    public Runnable getRunnable() {
        return runner;
    }

    public abstract void execute();

    static final class Runner implements Runnable {
        WeakReference<WeakTask> owner;

        private Runner(WeakTask weakTask) {
            this.owner = new WeakReference<>(weakTask);
        }

        @Override
        public void run() {
            // If the task has already been collected, run does nothing.
            final WeakTask task = owner.get();
            if (task != null) {
                task.execute();
            }
        }
    }
}
