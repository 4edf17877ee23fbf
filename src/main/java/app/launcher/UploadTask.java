/*
 * Runnable that calls ensureInit on the owner's scheduler, then calls upload with the event batch
 * and app metadata captured at construction, batch first.
 */
package app.launcher;

final class UploadTask implements Runnable {
   private TaskHost owner;
   private EventBatch batch;
   private AppMetadataParcel metadata;

   UploadTask(TaskHost owner, EventBatch batch, AppMetadataParcel metadata) {
      this.owner = owner;
      this.batch = batch;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.upload(this.batch, this.metadata);
   }
}
