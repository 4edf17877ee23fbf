package app.launcher;

// Stand-in: the measurement library's task scheduler is not rebuilt; this holds no work of its own.

/**
 * Owner of the measurement tasks. DelayedRunnable is made by one, but needs nothing of it, since
 * the delay runs on the main looper.
 */
class TaskScheduler {
}
