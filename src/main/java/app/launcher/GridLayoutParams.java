package app.launcher;

import android.view.ViewGroup;

/**
 * Layout params of a child of DumbGridLayout. A child that spans a row is never put in the last
 * column of a row while spare cells remain; the grid moves it to the start of the next row.
 */
public class GridLayoutParams extends ViewGroup.LayoutParams {
    public boolean spansRow;

    public GridLayoutParams(final int width, final int height) {
        super(width, height);
    }
}
