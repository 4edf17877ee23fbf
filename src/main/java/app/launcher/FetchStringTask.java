/*
 * Raw Callable that calls ensureInit on the owner's scheduler, then returns the database helper's
 * fetch result for three strings, passed in the same order the constructor received them.
 */
package app.launcher;

import java.util.concurrent.Callable;

final class FetchStringTask implements Callable {
   private TaskHost owner;
   private String first;
   private String second;
   private String third;

   FetchStringTask(TaskHost owner, String first, String second, String third) {
      this.owner = owner;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final Object call() throws Exception {
      this.owner.scheduler.ensureInit();
      TaskScheduler scheduler = this.owner.scheduler;
      return scheduler.getDatabaseHelper().fetch(this.first, this.second, this.third);
   }
}
