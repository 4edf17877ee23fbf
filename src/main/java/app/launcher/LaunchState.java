package app.launcher;

/**
 * How far the launcher has come up in this process. LauncherAppState starts every process at
 * UNINITIALIZED.
 */
public enum LaunchState {
    UNINITIALIZED;

    /**
     * The service that kept the model loaded has stopped; the launcher loads it again when it
     * starts, so only the event is logged.
     */
    public void onServiceDestroyed(final com.qualemex.launcher.NovaService service) {
        TaggedLogger.forTag("Nova.LaunchState").log("service destroyed in state %s", this);
    }
}
