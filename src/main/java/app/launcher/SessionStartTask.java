/*
 * Starts a new session when its delay fires. It clears the expired flag, logs an "_s" event with
 * an empty bundle, and stores the current elapsed-realtime value as the session marker that
 * resumes compare against.
 */
package app.launcher;

import android.os.Bundle;

final class SessionStartTask extends DelayedRunnable {
    private ScreenSessionTracker owner ;

    SessionStartTask(ScreenSessionTracker o, TaskScheduler s){
        super(s);
        this.owner = o;
    }
    
    @Override
    public final void execute() {
    	    ScreenSessionTracker engagement = this.owner;
        engagement.reset();
        long elapsedTime = engagement.getClock().currentTimeMillis();
        engagement.getAnalytics().info().log("Session started, time", Long.valueOf(elapsedTime));
        engagement.getTracker().sessionExpired.set(false);
        engagement.getDispatcher().logEvent("auto", "_s", new Bundle());
        engagement.getTracker().sessionMarker.set(engagement.getClock().elapsedRealtime());
    }
}
