package app.launcher;

/**
 * The measurement's network helper as the core holds it (ServiceHolder2.getPreferences);
 * nothing calls it yet.
 */
final class PreferencesHelper {
}
