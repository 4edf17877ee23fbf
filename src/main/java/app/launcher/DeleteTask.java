/*
 * Runnable that calls ensureInit on the owner's scheduler, then passes the whole stored
 * AppMetadataParcel to the scheduler's delete method.
 */
package app.launcher;

final class DeleteTask implements Runnable {
   private TaskHost owner;
   private AppMetadataParcel request;

   DeleteTask(TaskHost owner, AppMetadataParcel request) {
      this.owner = owner;
      this.request = request;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.delete(this.request);
   }
}
