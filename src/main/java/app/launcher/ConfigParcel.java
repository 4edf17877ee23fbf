package app.launcher;

/**
 * The measurement's configuration as the core holds it (ServiceHolder2.getConfig); nothing
 * reads a value of it yet.
 */
final class ConfigParcel {
}
