/*
 * Describes a drawer cell grid that returns its own view, takes padding, scroll and layer hints,
 * reports its cell counts and shadow strength, and reacts to drawer enter, exit and reset.
 */
package app.launcher;

import android.view.View;

public interface CellGrid
        extends ViewCallbacks
{

    View asView();

    /* DRAWING */
    void setDrawerPadding(int left, int top, int right, int bottom);

    void onScrollOffset(int offset);

    void setHardwareLayer(boolean val);

    float getShadowStrength();

    /* CONFIG */
    int getCellCountX();

    int getCellCountY();

    int getCenterIndex();

    int getActiveCellCount();

    /* STATE */
    void onReset();

    void onEnterDrawer();

    void onExitDrawer();
}
