/*
 * When run, ensures the service is initialized, logs, then broadcasts an upload-action intent
 * addressed by explicit class name within the service's app context.
 */
package app.launcher;

import android.content.Intent;

final class UploadBroadcastRunnable extends DelayedRunnable {
    private TaskScheduler service;

    UploadBroadcastRunnable(TaskScheduler service, TaskScheduler scheduler) {
        super(scheduler);
        this.service = service;
    }

    @Override
    public final void execute() {
        // Initialization comes first, before the logger and context are used.
        this.service.ensureInit();
        this.service.getLogger().verbose().log("Sending upload intent from DelayedRunnable");
        Intent intent = new Intent().setClassName(this.service.getAppContext(), "com.google.android.gms.measurement.AppMeasurementReceiver");
        intent.setAction("com.google.android.gms.measurement.UPLOAD");
        this.service.getAppContext().sendBroadcast(intent);
    }
}
