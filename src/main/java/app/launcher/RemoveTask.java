/*
 * Runnable that calls ensureInit on the owner's scheduler, then passes the stored
 * UserAttributeParcel and AppMetadataParcel, in that order, to the scheduler's remove method.
 */
package app.launcher;

final class RemoveTask implements Runnable {
   private TaskHost owner;
   private UserAttributeParcel entity;
   private AppMetadataParcel metadata;

   RemoveTask(TaskHost owner, UserAttributeParcel entity, AppMetadataParcel metadata) {
      this.owner = owner;
      this.entity = entity;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.remove(this.entity, this.metadata);
   }
}
