/*
 * Runs once the last upload request of a job has been processed. It logs that fact and asks the
 * wrapper's callback to finish the job without requesting a reschedule; the callback must be a
 * JobServiceCallback for the cast to succeed.
 */
package app.launcher;

import android.app.job.JobParameters;

public final class JobFinishTask implements Runnable { 
	  private final JobServiceWrapper holder;
	  private final LogUtil context;
	  private final JobParameters params;

  @Override
  public final void run() {
    JobServiceWrapper holder = this.holder;
    LogUtil context = this.context;
    JobParameters params = this.params;
    context.info().log("AppMeasurementJobService processed last upload request.");
    ((JobServiceCallback) holder.callback).finishJob(params, false);
  }

  public JobFinishTask(JobServiceWrapper holder, 
  													LogUtil context,
  													JobParameters params) {
    super();
    this.holder = holder;
    this.context = context;
    this.params = params;
  }

}
