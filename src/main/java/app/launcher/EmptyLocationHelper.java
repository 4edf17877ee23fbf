/*
 * Implements SecondaryLocationApi and declares no members of its own.
 */
package app.launcher;

public final class EmptyLocationHelper implements SecondaryLocationApi {
}
