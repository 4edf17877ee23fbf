package app.launcher;

import android.content.Context;
import android.content.res.Resources;

/**
 * Keeps the one DynamicGrid of the process, built from the first display measures that
 * LauncherAppState takes.
 */
public class GridHolder {
    private final DynamicGrid grid = new DynamicGrid();

    /**
     * The smallest sizes are not needed: the columns and rows come from the settings, not from the
     * display.
     */
    public GridHolder(final Context context, final Resources res, final int minWidthPx, final int minHeightPx, final int realWidthPx, final int realHeightPx, final int widthPx, final int heightPx) {
        grid.update(context, res, realWidthPx, realHeightPx, widthPx, heightPx);
    }

    public DynamicGrid getGrid() {
        return grid;
    }
}
