package app.launcher;

/**
 * The folder that holds an EventStore's files; the store only holds it here.
 */
interface EventFileSystem {
}
