/*
 * Runnable that calls ensureInit on the owner's scheduler, then hands the stored EventBatch to the
 * scheduler's clear method.
 */
package app.launcher;

final class ClearTask implements Runnable {
   private TaskHost owner;
   private EventBatch item;

   ClearTask(TaskHost owner, EventBatch item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.clear(this.item);
   }
}
