package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * The launcher's measures for the current display: the desktop grid from the settings, the icon
 * and label sizes of the desktop and the drawer, and the dock height. LauncherAppState updates it whenever the
 * display is measured again; listeners then re-apply the sizes.
 */
public class DynamicGrid {

    /**
     * Told after each update, because the icon and cell sizes may have changed with the display
     * or the settings.
     */
    public interface Listener {
        void onDynamicGridChanged(DynamicGrid dynamicGrid);
    }

    public int numColumns;
    public int numRows;
    /**
     * The largest widget span that fits, in cells.
     */
    public int maxWidth;
    public int maxHeight;
    /**
     * Icon and label size of the app drawer's icons.
     */
    public int iconSizePx;
    public int iconTextSizePx;
    public int dockHeight;
    /**
     * Label and icon look of desktop cells, with the pixel sizes that this grid computed.
     */
    public final CellIconSpecs profile = new CellIconSpecs();
    /**
     * The same for the app drawer, whose cells follow the drawer's own grid setting.
     */
    public final CellIconSpecs drawerIconSpecs = new CellIconSpecs();
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    /**
     * realWidthPx and realHeightPx are the whole display; widthPx and heightPx the part that apps
     * get, which the cells share.
     */
    public void update(final Context context, final Resources res, final int realWidthPx, final int realHeightPx, final int widthPx, final int heightPx) {
        numColumns = Math.max(1, BadgePrefs.DEFAULT.desktopGridCols);
        numRows = Math.max(1, BadgePrefs.DEFAULT.desktopGridRows);
        maxWidth = numColumns;
        maxHeight = numRows;
        dockHeight = BadgePrefs.DEFAULT.dockEnable ? res.getDimensionPixelSize(R.dimen.hotseat_height) : 0;

        // The overlay dock lies over the pages, which keep the height it would take; the page
        // margins of the settings come off both sides.
        loadSpecs(res, profile, "desktop", (widthPx - 2 * BadgePrefs.DEFAULT.desktopWidthMargin.getSize(res)) / numColumns,
                (heightPx - (BadgePrefs.DEFAULT.dockOverlay ? 0 : dockHeight)
                        - 2 * BadgePrefs.DEFAULT.desktopHeightMargin.getSize(res)) / numRows);
        final boolean landscape = widthPx > heightPx;
        final int drawerCols = Math.max(1, landscape ? BadgePrefs.DEFAULT.drawerAppGridLandCols : BadgePrefs.DEFAULT.drawerAppGridCols);
        final int drawerRows = Math.max(1, landscape ? BadgePrefs.DEFAULT.drawerAppGridLandRows : BadgePrefs.DEFAULT.drawerAppGridRows);
        loadSpecs(res, drawerIconSpecs, "drawer", widthPx / drawerCols, heightPx / drawerRows);
        iconSizePx = drawerIconSpecs.iconSizePx;
        iconTextSizePx = drawerIconSpecs.iconTextSizePx;

        for (final Listener listener : listeners) {
            listener.onDynamicGridChanged(this);
        }
    }

    /**
     * The largest factor by which the icon of specs (its iconSizePx taken as 100 %) can grow and
     * still fit a cell of the container ("desktop", "dock", "drawer" or "folder"), with the label
     * the specs describe under it. Folders use the desktop's cells; the dock grows with its icons,
     * so only its cell width limits them.
     */
    public float computeScale(final Context context, final String container, final CellIconSpecs specs) {
        if (specs.iconSizePx <= 0) {
            return 1f;
        }
        final CellIconSpecs cell = "drawer".equals(container) ? drawerIconSpecs : profile;
        final boolean dock = "dock".equals(container);
        // The dock spans the desktop's cells and side margins, less its own side margins.
        final int cellWidthPx = dock
                ? (cell.cellWidthPx * numColumns + 2 * (BadgePrefs.DEFAULT.desktopWidthMargin.getSize(context.getResources())
                        - BadgePrefs.DEFAULT.dockWidthMargin.getSize(context.getResources())))
                        / Math.max(1, BadgePrefs.DEFAULT.dockGridCols)
                : cell.cellWidthPx;
        float scale = cellWidthPx / (float) specs.iconSizePx;
        if (!dock) {
            int labelHeightPx = 0;
            if (specs.iconTextVisible && specs.iconTextSizePx > 0) {
                final Paint paint = new Paint();
                paint.setTextSize(specs.iconTextSizePx);
                final Paint.FontMetrics metrics = paint.getFontMetrics();
                final double lineHeight = Math.ceil(metrics.bottom - metrics.top);
                // Two lines take a little more than twice one line, as in the icon layout preview.
                labelHeightPx = (int) Math.ceil(lineHeight * (specs.iconTextSingleLine ? 1.0 : 2.02))
                        + specs.iconDrawablePaddingPx;
            }
            scale = Math.min(scale, (cell.cellHeightPx - labelHeightPx) / (float) specs.iconSizePx);
        }
        return Math.max(0f, scale);
    }

    /**
     * The container's settings with pixel sizes: the icon is app_icon_size scaled by the setting,
     * and a hidden label takes no height.
     */
    private static void loadSpecs(final Resources res, final CellIconSpecs specs, final String container, final int cellWidthPx, final int cellHeightPx) {
        specs.loadFromPreferences(BadgePrefs.DEFAULT.prefs, container);
        specs.iconSizePx = Math.round(res.getDimension(R.dimen.app_icon_size) * specs.iconScale);
        specs.iconTextSizePx = specs.iconTextVisible ? Math.round(specs.iconTextSizeSp * res.getDisplayMetrics().scaledDensity) : 0;
        specs.iconDrawablePaddingPx = Math.round(4 * res.getDisplayMetrics().density);
        specs.cellWidthPx = cellWidthPx;
        specs.cellHeightPx = cellHeightPx;
    }
}
