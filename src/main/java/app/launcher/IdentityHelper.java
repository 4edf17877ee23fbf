package app.launcher;

/**
 * The measurement's identity helper as the core holds it (ServiceHolder2.getIdentity); nothing
 * calls it yet.
 */
final class IdentityHelper {
}
