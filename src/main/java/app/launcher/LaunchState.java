package app.launcher;

/**
 * How far the launcher has come up in this process. LauncherAppState starts every process at
 * UNINITIALIZED.
 */
public enum LaunchState {
    UNINITIALIZED
}
