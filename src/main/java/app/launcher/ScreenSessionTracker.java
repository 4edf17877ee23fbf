/*
 * Tracks screen engagement time and session starts. Pause and resume tasks adjust lastActiveTime
 * and the stored engagement total, then arm one of two delayed tasks. recordUserEngagement turns
 * the time since lastActiveTime into an engagement event and re-arms the inactivity timer.
 */
package app.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class ScreenSessionTracker extends InitializableComponent {
  
  private Handler handler;
  final DelayedRunnable sessionStartTask;
  final DelayedRunnable inactivityTask;
  /**
   * Wall-clock time of the last resume or recorded engagement, set first at construction;
   * engagement time is measured from it.
   */
  long lastActiveTime;
  
  ScreenSessionTracker(TaskScheduler s) {
      super(s);
      this.sessionStartTask = new SessionStartTask(this, this.core);
      this.inactivityTask = new InactivityTimeoutTask(this, this.core);
      this.lastActiveTime = this.getClock().currentTimeMillis();
  }
  
  /**
   * Creates the main-looper Handler once; the lock stops two concurrent callers from each creating
   * one.
   */
  final void ensureHandler() {
      synchronized (this) {
          if (this.handler == null) {
               this.handler = new Handler(Looper.getMainLooper());
          }
       }
   }
    @Override
    protected final boolean check() {
        return false;
    }
    
    public final boolean recordUserEngagement(boolean forced) {
        this.reset();
        this.requireInit();
        long elapsedTime = this.getClock().currentTimeMillis();
        this.getTracker().sessionMarker.set(this.getClock().elapsedRealtime());
        long time = elapsedTime - this.lastActiveTime;
        // Spans shorter than 1,000 ms are dropped unless forced. For example, 1,500 ms since
        // lastActiveTime logs an event with "_et" set to 1500 and moves lastActiveTime to the
        // current time.
        if (forced || time >= 1000) {
            this.getTracker().engagementTime.set(time);
            this.getAnalytics().info().log("Recording user engagement, ms", Long.valueOf(time));
            Bundle params = new Bundle();
            params.putLong("_et", time);
            ScreenTracker.addScreenParams(this.getTaskRunner().getCurrentScreenInfo(), params);
            this.getDispatcher().logEvent("auto", "_e", params);
            this.lastActiveTime = elapsedTime;
            this.inactivityTask.cancel();
            this.inactivityTask.schedule(Math.max(0, 3600000 - this.getTracker().engagementTime.get()));
            return true;
        } else {
            this.getAnalytics().info().log("Screen exposed for less than 1000 ms. Event not sent. time", Long.valueOf(time));
            return false;
        }
    }

}
