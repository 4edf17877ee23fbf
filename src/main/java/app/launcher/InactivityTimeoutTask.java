/*
 * Fires after the inactivity delay: it forces a user-engagement event and then records the current
 * wall-clock time as the last event time.
 */
package app.launcher;

final class InactivityTimeoutTask extends DelayedRunnable {
    private ScreenSessionTracker owner;
    
    InactivityTimeoutTask(ScreenSessionTracker o, TaskScheduler s){
        super(s);
        this.owner = o;
    }
    @Override
    public final void execute() {
        this.owner.reset();
        this.owner.recordUserEngagement(false);
        ScreenSessionTracker engagement = this.owner;
        engagement.getUtils().setLastEventTime(engagement.getClock().currentTimeMillis());
    }
}
