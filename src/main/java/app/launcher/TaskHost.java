package app.launcher;

/**
 * The measurement service's side of the calls that apps make to it: each call becomes a task
 * (StoreTask, QueryTask, ...) that reaches the measurement core through this host.
 */
final class TaskHost {
    final TaskScheduler scheduler;

    TaskHost(final TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
