/*
 * Runnable that calls the screen tracker's setScreenName with eventName and either null or an
 * AppMeasurement.oa built from the origin, name and timestamp given at construction. It is the
 * only task here that does not call ensureInit before using the scheduler.
 */
package app.launcher;

import com.google.android.gms.measurement.AppMeasurement;

final class EventLogTask implements Runnable {
   private TaskHost owner;
   private String name;
   private String eventName;
   private String origin;
   private long timestamp;

   EventLogTask(TaskHost owner, String name, String eventName, String origin, long timestamp) {
      this.owner = owner;
      this.name = name;
      this.eventName = eventName;
      this.origin = origin;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      // A null name takes the null-info path, and origin and timestamp are then ignored.
      if (this.name == null) {
         // No name given: clear the current screen entry
         ScreenTracker tracker = this.owner.scheduler.getScreenTracker();
         tracker.setScreenName(this.eventName, null);
      } else {
         // origin, name and timestamp go into the aB, mK and fb fields respectively.
         AppMeasurement.oa info = new AppMeasurement.oa();
         String originValue = this.origin;
         info.aB = originValue;
         String nameValue = this.name;
         info.mK = nameValue;
         long timestampValue = this.timestamp;
         info.fb = timestampValue;
         ScreenTracker tracker = this.owner.scheduler.getScreenTracker();
         String eventNameValue = this.eventName;
         tracker.setScreenName(eventNameValue, info);
      }
   }
}
