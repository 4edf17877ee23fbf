/*
 * Runnable that calls ensureInit on the owner's scheduler, then calls its store overload that
 * takes a DataRecord and a String name.
 */
package app.launcher;

final class StoreStringTask implements Runnable {
   private TaskHost owner;
   private DataRecord record;
   private String name;

   StoreStringTask(TaskHost owner, DataRecord record, String name) {
      this.owner = owner;
      this.record = record;
      this.name = name;
   }

   @Override
   public final void run() {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      scheduler.store(this.record, this.name);
   }
}
