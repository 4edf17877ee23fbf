/*
 * Runnable that calls ensureInit on the owner's scheduler, then calls its store overload that
 * takes a DataRecord and an AppMetadataParcel, where StoreStringTask passes a name.
 */
package app.launcher;

final class StoreTask implements Runnable {
   private TaskHost owner;
   private DataRecord record;
   private AppMetadataParcel metadata;

   StoreTask(TaskHost owner, DataRecord record, AppMetadataParcel metadata) {
      this.owner = owner;
      this.record = record;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.store(this.record, this.metadata);
   }
}
