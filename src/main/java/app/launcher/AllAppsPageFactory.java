/*
 * Builds the page views for the app drawer and answers layout questions for the drawer style,
 * which is read once from the default badge preferences. createPage picks the page class for that
 * style and gives it full-size pager layout params. getPageCapacity and isVerticalScroll report,
 * for the same style, how many items one page holds and whether pages scroll vertically, using the
 * grid size set through setGridSize.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.AppsCustomizePagedView;
import com.android.launcher3.allapps.AllAppsRecyclerViewAppPage;

public class AllAppsPageFactory {
    BadgePrefs.SettingsTypes.DrawerStyle viewMode = BadgePrefs.DEFAULT.drawerStyle;

    public AppsDrawerCallbacks createPage(AppsCustomizePagedView parent) {
        PagedView.LayoutParams lp = new PagedView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        AppsDrawerCallbacks pageSurface;
        switch (viewMode) {
            case HORIZONTAL_PAGINATED:
            default:
                pageSurface = new PredictedAppsLayout(parent);
                break;

            case VERTICAL_LIST:
                pageSurface = AppListView.createThemed(parent);
                // The list page fills the whole pager only when drawer cards are turned off; with
                // cards on, fullScreen is left false.
                lp.fullScreen = !LauncherPrefs.getInstance().drawerSettings.drawerCards.get();
                break;

            case VERTICAL:
                pageSurface = (AllAppsRecyclerViewAppPage) LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_container, parent, false);
                lp.fullScreen = !LauncherPrefs.getInstance().drawerSettings.drawerCards.get();
                break;
        }


        ((View) pageSurface).setLayoutParams(lp);
        return pageSurface;
    }

    int columns = 4;
    int rows = 5;

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getPageCapacity() {
        switch (viewMode) {
            case HORIZONTAL_PAGINATED:
                return columns * rows;
            case VERTICAL:
            case VERTICAL_LIST:
                // Vertical styles use one unbounded page, so capacity is unlimited; a 4 by 5 grid
                // gives 20 items only in the paginated and default styles.
                return Integer.MAX_VALUE;
            default:
                return columns * rows;
        }
    }

    public boolean isVerticalScroll() {
        switch (viewMode) {
            case HORIZONTAL_PAGINATED:
                return false;
            case VERTICAL:
            case VERTICAL_LIST:
                return true;
            default:
                return false;
        }
    }
}
