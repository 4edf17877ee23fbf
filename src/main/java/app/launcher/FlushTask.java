/*
 * Runnable that calls ensureInit on the owner's scheduler, then passes the stored
 * AppMetadataParcel to the scheduler's flush method.
 */
package app.launcher;

final class FlushTask implements Runnable {
   private TaskHost owner;
   private AppMetadataParcel request;

   FlushTask(TaskHost owner, AppMetadataParcel request) {
      this.owner = owner;
      this.request = request;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.flush(this.request);
   }
}
