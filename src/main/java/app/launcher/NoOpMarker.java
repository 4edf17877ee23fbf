/*
 * Empty implementation of ParcelableMarker that adds no state or behavior.
 */
package app.launcher;

public final class NoOpMarker implements ParcelableMarker {
}
