/*
 * An empty package-private class with no members.
 */
package app.launcher;

final class ConnectionConstants {
}
