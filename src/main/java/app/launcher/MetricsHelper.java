package app.launcher;

/**
 * The measurement's metrics helper as the core holds it (ServiceHolder2.getMetrics); nothing
 * calls it yet.
 */
final class MetricsHelper {
}
