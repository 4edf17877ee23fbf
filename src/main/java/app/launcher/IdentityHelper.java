package app.launcher;

/**
 * The measurement client's identity helper, handed to its components (ServiceHolder2.getIdentity).
 * No copy calls a member of it yet.
 */
final class IdentityHelper {
}
