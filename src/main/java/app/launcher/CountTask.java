/*
 * Callable that calls ensureInit on the owner's scheduler, then returns the database helper's
 * count for the request's appId.
 */
package app.launcher;

import java.util.concurrent.Callable;

/**
 * Raw Callable, so callers receive the count typed as Object.
 */
final class CountTask implements Callable {
   private TaskHost owner;
   private AppMetadataParcel request;

   CountTask(TaskHost owner, AppMetadataParcel request) {
      this.owner = owner;
      this.request = request;
   }

   @Override
   public final Object call() throws Exception {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      return scheduler.getDatabaseHelper().count(this.request.appId);
   }
}
