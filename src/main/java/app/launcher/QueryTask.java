/*
 * Raw Callable that calls ensureInit on the owner's scheduler, then returns the database helper's
 * query result for the request's appId, key and value; unlike QueryStringTask, the first argument
 * is taken from an AppMetadataParcel.
 */
package app.launcher;

import java.util.concurrent.Callable;

final class QueryTask implements Callable {
   private TaskHost owner;
   private AppMetadataParcel request;
   private String key;
   private String value;

   QueryTask(TaskHost owner, AppMetadataParcel request, String key, String value) {
      this.owner = owner;
      this.request = request;
      this.key = key;
      this.value = value;
   }

   @Override
   public final Object call() throws Exception {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      return scheduler.getDatabaseHelper().query(this.request.appId, this.key, this.value);
   }
}
