package app.launcher;

/**
 * The measurement client's settings, handed to its components (ServiceHolder2.getSettings).
 * No copy calls a member of it yet.
 */
final class SettingsStore {
}
