package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.allapps.AllAppsRecyclerView;

/**
 * A drawer page that scrolls its apps by itself instead of holding a fixed grid of cells. The
 * pager talks to every page through AppsDrawerCallbacks; this base turns those calls into the
 * page's own: the drawer grid's columns and rows, content padding, a scroll layer, showing and
 * hiding, and adding an item.
 */
public abstract class AppsPageBase extends FrameLayout implements AppsDrawerCallbacks {

    public AppsPageBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Columns and rows of the drawer grid: the columns fill a line, the rows one screen. */
    public abstract void onGridSizeChanged(int x, int y);

    /** The page moved by distanceOnScreen as the pager scrolls; bottomEdge is its bottom. */
    public abstract void onTranslationChanged(int distanceOnScreen, int bottomEdge);

    public abstract void addItem(ItemDisplay info);

    public abstract int getFolderIconSize();

    public abstract int getAppIconSize();

    /** Padding of the content inside the page, on top of its own. */
    public abstract void setContentPadding(int left, int top, int right, int bottom);

    public abstract void show();

    public abstract void hide();

    public abstract void scrollToIndex(int index);

    public abstract void onResume();

    public abstract void onPause();

    /** Whether the page may draw into a hardware layer while it is resumed. */
    public abstract void setScrollLayerEnabled(boolean enabled);

    public abstract int getPageChildCount();

    /** The drawer grid from the settings for the orientation, as the pager lays out its pages. */
    private void applyDrawerGridSize() {
        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final int columns = landscape ? BadgePrefs.DEFAULT.drawerAppGridLandCols : BadgePrefs.DEFAULT.drawerAppGridCols;
        final int rows = landscape ? BadgePrefs.DEFAULT.drawerAppGridLandRows : BadgePrefs.DEFAULT.drawerAppGridRows;
        onGridSizeChanged(Math.max(1, columns), Math.max(1, rows));
    }

    /** The grid is known before the first measure, which divides by its rows. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyDrawerGridSize();
    }

    /** A scrolling page sizes its cells from its own width and the grid's columns. */
    @Override
    public void setCellSize(int width, int height) {
    }

    /** The pager measured its cells again, as after a turn or a change of the grid setting. */
    @Override
    public void onCellSizeChanged(int width, int height) {
        applyDrawerGridSize();
    }

    @Override
    public void removeAllAppIcons() {
        final View list = findViewById(R.id.apps_list_view);
        if (list instanceof AllAppsRecyclerView) {
            ((AllAppsRecyclerView) list).removeAllApps();
        }
    }

    @Override
    public void addAppIcon(ItemDisplay item) {
        addItem(item);
    }

    @Override
    public void setDrawerPadding(int left, int top, int right, int bottom) {
        setContentPadding(left, top, right, bottom);
    }

    @Override
    public void onScrollOffset(int offset) {
        onTranslationChanged(offset, getBottom());
    }

    @Override
    public void setHardwareLayer(boolean val) {
        setScrollLayerEnabled(val);
    }

    /** Back to the top, as when the drawer opens anew. */
    @Override
    public void onReset() {
        scrollToIndex(0);
    }

    @Override
    public void onEnterDrawer() {
        show();
        onResume();
    }

    @Override
    public void onExitDrawer() {
        onPause();
        hide();
    }
}
