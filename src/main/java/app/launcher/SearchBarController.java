package app.launcher;

import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.R;

/**
 * Keeps the launcher's own search bar strip fitted to the chosen search bar style: the strip gets
 * the style's side padding (none for the pill, which runs edge to edge), as a search-bar widget
 * does.
 */
public final class SearchBarController {
    /**
     * Height in pixels the strip takes at the next refresh; 0 leaves the layout's height.
     */
    private int height;

    public void setHeight(final int height) {
        this.height = height;
    }

    /**
     * Gives the launcher's strip the height set last and fits it to the style again (after the
     * search bar's size entries changed it). The dock's search bar takes its height and side
     * padding from its own settings.
     */
    public void refresh(final Launcher launcher) {
        final View dockBar = launcher.findViewById(R.id.dock_qsb);
        if (dockBar != null && dockBar.getVisibility() == View.VISIBLE) {
            final LauncherPrefs prefs = LauncherPrefs.getInstance();
            final int sidePadding = DimenUtils.dpToPx(prefs.dockQsbWidthPaddingDp.get());
            dockBar.getLayoutParams().height = DimenUtils.dpToPx(prefs.dockQsbHeightDp.get());
            dockBar.setPadding(sidePadding, 0, sidePadding, 0);
            dockBar.requestLayout();
        }
        final View searchBar = launcher.findViewById(R.id.search_bar);
        if (searchBar == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = searchBar.getLayoutParams();
        if (height > 0 && lp != null) {
            lp.height = height;
            searchBar.setLayoutParams(lp);
        }
        update(searchBar);
    }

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
