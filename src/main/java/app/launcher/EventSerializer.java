package app.launcher;

/**
 * Turns an event into the bytes that an EventStore writes; the store only holds it here.
 */
interface EventSerializer {
}
