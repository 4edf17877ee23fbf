package app.launcher;

/**
 * Common type of the listeners that an event store tells about its state (TapListener).
 */
interface BaseListener {
}
