/*
 * A Handler that posts runnables on a given looper. Every schedule call first removes pending
 * posts of the same runnable, so a repeat call restarts its delay instead of queueing a duplicate.
 */
package app.launcher;

import android.os.Handler;
import android.os.Looper;

public class DelayedHandler extends Handler {

    public DelayedHandler(Looper looper) {
	super(looper);
    }

    public void schedule (Runnable action) {
	scheduleDelayed(action, 0);
    }
    
    public void scheduleOrReplace(Runnable previous, Runnable action) {
	scheduleOrReplaceDelayed (previous, action, 0);
    }

    public void scheduleOrReplaceDelayed (Runnable previous, Runnable action, long delayms) {
	// Also cancels the previous runnable, so one pending task can be swapped for another.
	removeCallbacks(previous);
	removeCallbacks(action);
	postDelayed(action, delayms);
    }
    
    public void scheduleDelayed(Runnable action, long delayms) {
	removeCallbacks(action);
	postDelayed(action, delayms);
    }
}
