/*
 * Delayed task whose only action, once its scheduler fires it, is a warning log about tasks queued
 * for a long time.
 */
package app.launcher;

final class QueueDelayWarningTask extends DelayedRunnable {
    private MeasurementImpl measurement;
    
    QueueDelayWarningTask(MeasurementImpl m, TaskScheduler timer){
        super(timer);
        this.measurement = m;
    }
    @Override
    public final void execute() {
        this.measurement.getAnalytics().warn().log("Tasks have been queued for a long time");
    }
}
