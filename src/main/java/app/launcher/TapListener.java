/*
 * Callbacks for readiness, flushes, metadata changes with raw settings text, and each recorded
 * event.
 */
package app.launcher;

interface TapListener extends BaseListener {
    void onReady();

    void onFlush();

    void onMetadataChanged(Metadata metadata, String materialSettingsRaw);
    void onEventRecorded(LifecycleEvent.EventDetails details);
}
