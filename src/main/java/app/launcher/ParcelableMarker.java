package app.launcher;

/**
 * Marks objects that may be handed across processes; NoOpMarker carries no data. It declares no
 * members.
 */
public interface ParcelableMarker {
}
