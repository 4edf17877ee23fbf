package app.launcher;

/**
 * The measurement's options helper as the core holds it (ServiceHolder2.getOptions); nothing
 * calls it yet.
 */
final class OptionsHelper {
}
