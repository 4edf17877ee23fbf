package app.launcher;

import android.view.View;

/**
 * Keeps the launcher's own search bar strip fitted to the chosen search bar style: the strip gets
 * the style's side padding (none for the pill, which runs edge to edge), as a search-bar widget
 * does.
 */
public final class SearchBarController {
    /**
     * Called after the style was applied to the bar inside searchBar.
     */
    public void update(final View searchBar) {
        final LauncherPrefs prefs = LauncherPrefs.getInstance();
        if (prefs == null) {
            return;
        }
        final SearchBarStyle style = prefs.qsbStyle.get();
        final int sidePadding = style != null ? style.getSidePadding() : 0;
        searchBar.setPadding(sidePadding, searchBar.getPaddingTop(), sidePadding, searchBar.getPaddingBottom());
        searchBar.requestLayout();
    }
}
