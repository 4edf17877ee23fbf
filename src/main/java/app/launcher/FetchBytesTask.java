/*
 * Callable<byte[]> that calls ensureInit on the owner's scheduler, then returns whatever the
 * scheduler's retrieve method gives for the stored DataRecord and name.
 */
package app.launcher;

import java.util.concurrent.Callable;

final class FetchBytesTask implements Callable<byte[]> {
   private TaskHost owner;
   private DataRecord record;
   private String name;

   FetchBytesTask(TaskHost owner, DataRecord record, String name) {
      this.owner = owner;
      this.record = record;
      this.name = name;
   }

   @Override
   public final byte[] call() throws Exception {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      return scheduler.retrieve(this.record, this.name);
   }
}
