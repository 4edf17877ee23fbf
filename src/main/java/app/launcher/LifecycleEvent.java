package app.launcher;

/**
 * One recorded activity lifecycle step, with the details of the installation that recorded it.
 */
final class LifecycleEvent {
    enum LifecycleState {
        START,
        RESUME,
        PAUSE,
        STOP
    }

    /**
     * Who recorded the event: the installation, and the beta-test token of the device when it
     * has one.
     */
    static final class EventDetails {
        final String installationId;
        final String betaDeviceToken;

        EventDetails(final String installationId, final String betaDeviceToken) {
            this.installationId = installationId;
            this.betaDeviceToken = betaDeviceToken;
        }
    }

    final LifecycleState state;
    final EventDetails details;

    LifecycleEvent(final LifecycleState state, final EventDetails details) {
        this.state = state;
        this.details = details;
    }
}
