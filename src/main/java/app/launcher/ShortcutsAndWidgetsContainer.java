package app.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.CellLayout;

/**
 * The layer of a CellLayout that holds its icons and widgets. It is a view of its own so that the
 * scroll effects can fade the items without fading the page background.
 */
public class ShortcutsAndWidgetsContainer extends ViewGroup {
    private final Rect tempRect = new Rect();
    private final Rect otherRect = new Rect();
    private int cellWidth;
    private int cellHeight;
    private int widthGap;
    private int heightGap;
    private int offsetY;

    public ShortcutsAndWidgetsContainer(Context context) {
        super(context);
    }

    /** Sets the grid geometry that the children's cell coordinates are laid out against. */
    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap, int offsetY) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        this.offsetY = offsetY;
    }

    /** The child that covers the cell, or null. */
    public View getChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp.cellX <= x && x < lp.cellX + lp.cellHSpan
                    && lp.cellY <= y && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /** True when the view's cells overlap those of another child; only then can it be reordered. */
    public boolean hasOverlap(View view) {
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        tempRect.set(lp.cellX, lp.cellY, lp.cellX + lp.cellHSpan, lp.cellY + lp.cellVSpan);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == view) {
                continue;
            }
            final CellLayout.LayoutParams other = (CellLayout.LayoutParams) child.getLayoutParams();
            otherRect.set(other.cellX, other.cellY, other.cellX + other.cellHSpan, other.cellY + other.cellVSpan);
            if (Rect.intersects(tempRect, otherRect)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i));
        }
    }

    /** Sizes the child to the cells it spans. */
    public void measureChild(View child) {
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        lp.setup(cellWidth, cellHeight, widthGap, heightGap, offsetY);
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayout.LayoutParams;
    }
}
