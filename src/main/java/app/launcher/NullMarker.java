/*
 * Empty EmptyMarker implementation; EmptyMarker.EMPTY holds the shared instance.
 */
package app.launcher;

final class NullMarker implements EmptyMarker {
}
