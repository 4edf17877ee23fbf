package app.launcher;

/**
 * The measurement client's metrics helper, handed to its components (ServiceHolder2.getMetrics).
 * No copy calls a member of it yet.
 */
final class MetricsHelper {
}
