/*
 * Adds a runnable to the scheduler's pending list, creating the list if it is null, and then
 * drains the scheduler's queue.
 */
package app.launcher;

import java.util.ArrayList;

final class QueueRunnableTask implements Runnable {
    private Runnable task;
    private TaskScheduler scheduler;

    QueueRunnableTask(JobServiceWrapper wrapper, TaskScheduler s, Runnable r){
    		this.scheduler = s;
        this.task = r;
    }
    
    @Override
    public final void run() {
        TaskScheduler timer = this.scheduler;
				// The readiness check and the helper reset both run before the list is touched.
				timer.checkReady();
				TaskScheduler scheduler = this.scheduler;
				Runnable r = this.task;
				scheduler.getHelper().reset();
				if (scheduler.pendingTasks == null) {
						scheduler.pendingTasks = new ArrayList();
				}
				scheduler.pendingTasks.add(r);
				this.scheduler.drainQueue();
    }
}
