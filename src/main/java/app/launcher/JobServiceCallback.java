/*
 * Lets tasks finish jobs, forward intents and stop the host service by its start id.
 */
package app.launcher;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceCallback {

  void finishJob(JobParameters parameters, boolean needsReschedule);

  void handleIntent(Intent intent);

  boolean stopSelfResult(int startId);
}
