/*
 * Runnable that, after ensureInit, resets the scheduler's helper, calls verify, requires a
 * non-null appId and only then passes the metadata to schedule.
 */
package app.launcher;

import com.google.android.gms.common.internal.Preconditions;

final class InitTask implements Runnable {
   private TaskHost owner;
   private AppMetadataParcel request;

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      AppMetadataParcel metadata = this.request;
      scheduler.getHelper().reset();
      scheduler.verify();
      // A null appId makes checkNotNull throw here, so schedule never runs.
      Preconditions.checkNotNull(metadata.appId);
      scheduler.schedule(metadata);
   }

   InitTask(TaskHost owner, AppMetadataParcel request) {
      this.owner = owner;
      this.request = request;
   }
}
