package app.launcher;

/**
 * The feed overlay as the launcher sees it: the launcher hands it the user's horizontal drag
 * past the first home screen page, and gives it the LauncherHost to report its own progress to.
 */
public interface OverlayCallbacks {
    void onScrollInteractionBegin();

    void onScrollInteractionEnd();

    /** progress runs from 0 to 1; rtl is set in right-to-left layouts. */
    void onScrollChange(float progress, boolean rtl);

    void setHost(LauncherHost host);
}
