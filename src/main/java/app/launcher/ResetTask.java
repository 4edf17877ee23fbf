/*
 * Runnable that calls ensureInit on the owner's scheduler, then hands the stored EventBatch to the
 * scheduler's reset method.
 */
package app.launcher;

final class ResetTask implements Runnable {
   private TaskHost owner;
   private EventBatch item;

   ResetTask(TaskHost owner, EventBatch item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.reset(this.item);
   }
}
