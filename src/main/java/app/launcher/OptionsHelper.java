package app.launcher;

/**
 * The measurement client's options helper, handed to its components (ServiceHolder2.getOptions).
 * No copy calls a member of it yet.
 */
final class OptionsHelper {
}
