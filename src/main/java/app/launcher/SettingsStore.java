package app.launcher;

/**
 * The measurement's settings as the core holds them (ServiceHolder2.getSettings); nothing reads
 * a value of them yet.
 */
final class SettingsStore {
}
