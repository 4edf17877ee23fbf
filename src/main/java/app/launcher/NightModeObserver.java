package app.launcher;

import com.android.launcher3.allapps.AllAppsRecyclerViewAppPage;

import rx.functions.Action1;

/**
 * Restyles a scrolling drawer page when night mode turns on or off: the fast scroller takes the
 * accent colour for the new drawer background, and the icons are bound again so their labels
 * follow it.
 */
public final class NightModeObserver implements Action1<Boolean> {
    private final AllAppsRecyclerViewAppPage page;

    public NightModeObserver(AllAppsRecyclerViewAppPage page) {
        this.page = page;
    }

    @Override
    public void call(Boolean night) {
        if (page.mRecyclerView == null) {
            return;
        }
        page.mRecyclerView.setAccentColor(
                LauncherPrefs.getInstance().drawerSettings.getFastscrollColor(page.getContext()));
        if (page.mRecyclerView.getAdapter() != null) {
            page.mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
