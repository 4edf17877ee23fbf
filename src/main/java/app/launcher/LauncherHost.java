package app.launcher;

/**
 * The launcher's side of the feed overlay: told how far the overlay has slid over the home
 * screen, from 0 (hidden) to 1 (fully shown).
 */
public interface LauncherHost {
    void setScrollProgress(float progress);
}
