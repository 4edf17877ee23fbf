/*
 * Handles an activity resume for ScreenSessionTracker. It cancels both timers, records the resume
 * time, decides whether the session has expired, and then schedules either the session-start task
 * or the inactivity task.
 */
package app.launcher;

final class ActivityResumedTask implements Runnable {
    private ScreenSessionTracker owner;
    private long resumeTime;
    
    ActivityResumedTask(ScreenSessionTracker o,long t){
        this.owner = o;
        this.resumeTime = t;
    }
    
    @Override
    public final void run() {
        ScreenSessionTracker session = this.owner;
        long timestamp = this.resumeTime;
        session.reset();
        session.ensureHandler();
        session.sessionStartTask.cancel();
        session.inactivityTask.cancel();
        session.getAnalytics().info().log("Activity resumed, time", Long.valueOf(timestamp));
        session.lastActiveTime = timestamp;
        // If more elapsed-realtime time has passed since the stored pause time than the stored
        // session marker value, the session is flagged expired and the engagement total restarts
        // at zero.
        if (session.getClock().elapsedRealtime() - session.getTracker().lastPauseTime.get() > session.getTracker().sessionMarker.get()) {
            session.getTracker().sessionExpired.set(true);
            session.getTracker().engagementTime.set(0);
        }
        BooleanPreference sessionExpired = session.getTracker().sessionExpired;
        // Read the stored flag from preferences on first access
        if (!sessionExpired.loaded) {
            sessionExpired.loaded = true;
            sessionExpired.value = sessionExpired.store.getPreferences().getBoolean(sessionExpired.key, sessionExpired.defaultValue);
        }
        if (sessionExpired.value) {
            session.sessionStartTask.schedule(Math.max(0, session.getTracker().sessionDelay.get() - session.getTracker().engagementTime.get()));
        } else {
            // The inactivity task fires once engagement would reach 3,600,000 ms, and never with a
            // negative delay; with 600,000 already engaged it is scheduled for 3,000,000 ms.
            session.inactivityTask.schedule(Math.max(0, 3600000 - session.getTracker().engagementTime.get()));
        }
  }
}
