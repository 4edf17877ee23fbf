/*
 * Handles an activity pause for ScreenSessionTracker by cancelling both pending timers and adding
 * the time since the last resume to the stored engagement total.
 */
package app.launcher;

final class ActivityPausedTask implements Runnable {
    private ScreenSessionTracker owner;
    private long pauseTime ;
    
    ActivityPausedTask(ScreenSessionTracker o,long p){
        this.owner = o;
        this.pauseTime = p;
    }
    
    @Override
    public final void run() {
        ScreenSessionTracker session = this.owner;
        long timestamp = this.pauseTime;
        session.reset();
        session.ensureHandler();
        session.sessionStartTask.cancel();
        session.inactivityTask.cancel();
        session.getAnalytics().info().log("Activity paused, time", Long.valueOf(timestamp));
        // A zero start time adds nothing; otherwise, for example, a resume at 5,000 and a pause at
        // 8,000 add 3,000 ms to the total.
        if (session.lastActiveTime != 0) {
            LongPreference time = session.getTracker().engagementTime;
            time.set(session.getTracker().engagementTime.get() + (timestamp - session.lastActiveTime));
         }
   }
}
