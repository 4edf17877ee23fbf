package app.launcher;

/**
 * The measurement client's configuration, handed to its components (ServiceHolder2.getConfig).
 * No copy calls a member of it yet.
 */
final class ConfigParcel {
}
