/*
 * Creates the widget preview view for the apps-customize pager and reports how many previews a
 * page holds and whether the layout is vertical, both based on layoutType. Vertical styles have no
 * per-page limit; any other style holds columns × rows previews. The preview directory under the
 * app cache is built once and kept in a static field shared by every instance.
 */
package app.launcher;

import android.content.Context;

import com.android.launcher3.AppsCustomizePagedView;

import java.io.File;

public class WidgetPreviewCache
{

    static File cacheDir = null;
    private int columns;
    private int rows;
    BadgePrefs.SettingsTypes.DrawerStyle layoutType = BadgePrefs.DEFAULT.drawerStyle;


    /**
     * After the first call the stored directory is returned and the context is ignored.
     */
    public final static File getWidgetPreviewDir(Context ctxt) {
        if (cacheDir != null) {
            return cacheDir;
        }
        cacheDir = new File(ctxt.getCacheDir(), "widgetPreviews");
        return cacheDir;
    }

    public WidgetPreviewCache(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public AppsGridView createPreviewView(
            AppsCustomizePagedView parent) {
        PagedView.LayoutParams bleh = new PagedView.LayoutParams(-1, -1);
        WidgetsRecyclerView view = new WidgetsRecyclerView(parent.getContext(),
                columns);

        // Full-screen params and the parent as touch callback let the paged view host this view as
        // a page and receive its touches.
        bleh.fullScreen = true;
        view.setTouchCallback(parent);
        view.setLayoutParams(bleh);
        return view;
    }


    /**
     * Example: a paged style with 4 columns and 3 rows holds 12 previews; vertical, vertical-list
     * and grouped styles return Integer.MAX_VALUE.
     */
    public int getMaxPreviewCount() {
        switch (layoutType) {
            case VERTICAL:
            case VERTICAL_LIST:
            case GROUPED:
                return Integer.MAX_VALUE;
            default:
                return columns * rows;
        }
    }

    public boolean isVerticalLayout() {
        switch (layoutType) {
            case VERTICAL:
            case VERTICAL_LIST:
            case GROUPED:
                return true;
            default:
                return false;
        }
    }

}
