/*
 * DelayedRunnable tied to a scheduler; its execute step passes the held MeasurementImpl to
 * MeasurementImpl.handleDelayedTask.
 */
package app.launcher;

final class ScreenHolderTask extends DelayedRunnable {
    private MeasurementImpl holder;

    ScreenHolderTask(MeasurementImpl holder, TaskScheduler scheduler) {
        super(scheduler);
        this.holder = holder;
    }

    @Override
    public final void execute() {
        MeasurementImpl.handleDelayedTask(holder);
    }
}
