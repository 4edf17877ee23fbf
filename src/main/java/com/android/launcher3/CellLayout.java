package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.launcher.ShortcutsAndWidgetsContainer;

/**
 * One page of the home screen or dock: a grid of countH x countV cells. Items sit in its
 * ShortcutsAndWidgetsContainer at the cells given by their CellLayout.LayoutParams, and the
 * occupied table says which cells are taken, so drops and new items find free room.
 */
public class CellLayout extends ViewGroup {
    protected int countX;
    protected int countY;
    protected int cellWidth;
    protected int cellHeight;
    protected int cellGapX;
    protected int cellGapY;
    /** Moves every item down, to centre the grid when the cells do not fill the page. */
    protected int cellOffsetY;
    /** Fixed cell size set by setCellDimensions; 0 means cells share the page size. */
    private int fixedCellWidth;
    private int fixedCellHeight;
    private boolean[][] occupied;
    private final ShortcutsAndWidgetsContainer shortcutsAndWidgets;
    private float backgroundAlphaMultiplier = 0f;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(false);
        backgroundPaint.setColor(0x40ffffff);
        shortcutsAndWidgets = new ShortcutsAndWidgetsContainer(context);
        addView(shortcutsAndWidgets);
        setGridSize(4, 5);
    }

    public ShortcutsAndWidgetsContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    /** Resizes the grid; items outside the new size stay but no longer count as placed. */
    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        occupied = new boolean[countX][countY];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            markCellsForView(shortcutsAndWidgets.getChildAt(i), true);
        }
        requestLayout();
    }

    public int getCountH() {
        return countX;
    }

    public int getCountV() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getWidthGap() {
        return cellGapX;
    }

    /** Fixes the cell size instead of sharing the page among the cells. */
    public void setCellDimensions(float width, float height) {
        fixedCellWidth = Math.round(width);
        fixedCellHeight = Math.round(height);
        requestLayout();
    }

    /**
     * The page background shows while the page is scrolled: 0 hides it, 1 shows it in full.
     */
    public void setBackgroundAlphaMultiplier(float multiplier) {
        if (backgroundAlphaMultiplier != multiplier) {
            backgroundAlphaMultiplier = multiplier;
            invalidate();
        }
    }

    /**
     * Adds the item at the cell of its layout params. Returns false, and adds nothing, when the
     * cells lie outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        if (params.cellX < 0 || params.cellY < 0
                || params.cellX + params.cellHSpan > countX || params.cellY + params.cellVSpan > countY) {
            return false;
        }
        if (childId != -1) {
            child.setId(childId);
        }
        shortcutsAndWidgets.addView(child, index, params);
        if (markCells) {
            markCellsForView(child, true);
        }
        return true;
    }

    /** The item covering the cell, or null. */
    public View getChildAtCell(int x, int y) {
        return shortcutsAndWidgets.getChildAt(x, y);
    }

    /** Removes an item view and frees its cells. */
    public void removeItemView(View view) {
        markCellsForView(view, false);
        shortcutsAndWidgets.removeView(view);
    }

    public void removeAllItems() {
        shortcutsAndWidgets.removeAllViews();
        occupied = new boolean[countX][countY];
    }

    public void markCellsForView(View view, boolean value) {
        if (!(view.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
                if (x >= 0 && y >= 0) {
                    occupied[x][y] = value;
                }
            }
        }
    }

    /** True when every cell of the span at (x, y) lies in the grid and is free. */
    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        if (x < 0 || y < 0 || x + spanX > countX || y + spanY > countY) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (occupied[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Finds the first free span, row by row; fills cellXY and returns true when one exists. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isRegionVacant(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cell under a point given in this layout's coordinates, clamped to the grid.
     */
    public void pointToCell(int x, int y, int[] result) {
        final int cx = (x - getPaddingLeft()) / Math.max(1, cellWidth + cellGapX);
        final int cy = (y - getPaddingTop() - cellOffsetY) / Math.max(1, cellHeight + cellGapY);
        result[0] = Math.max(0, Math.min(countX - 1, cx));
        result[1] = Math.max(0, Math.min(countY - 1, cy));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (fixedCellWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width, countX * fixedCellWidth + getPaddingLeft() + getPaddingRight());
        }
        final int innerWidth = width - getPaddingLeft() - getPaddingRight();
        if (fixedCellWidth > 0) {
            cellWidth = fixedCellWidth;
            cellHeight = fixedCellHeight;
            cellGapX = countX > 1 ? Math.max(0, (innerWidth - countX * cellWidth) / (countX - 1)) : 0;
            cellGapY = 0;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = countY * cellHeight + getPaddingTop() + getPaddingBottom();
            }
        } else {
            final int innerHeight = height - getPaddingTop() - getPaddingBottom();
            cellGapX = 0;
            cellGapY = 0;
            cellWidth = countX > 0 ? innerWidth / countX : 0;
            cellHeight = countY > 0 ? innerHeight / countY : 0;
        }
        final int innerHeight = height - getPaddingTop() - getPaddingBottom();
        cellOffsetY = Math.max(0, (innerHeight - countY * cellHeight - (countY - 1) * cellGapY) / 2);
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, cellGapX, cellGapY, cellOffsetY);
        shortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundAlphaMultiplier > 0f) {
            backgroundPaint.setAlpha(Math.round(0x40 * backgroundAlphaMultiplier));
            backgroundRect.set(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            final float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Where an item sits: the cell of its top-left corner and how many cells it spans. x, y,
     * width and height are worked out from these by setup().
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        public int x;
        public int y;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int offsetY) {
            width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap;
            height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap;
            x = cellX * (cellWidth + widthGap);
            y = cellY * (cellHeight + heightGap) + offsetY;
        }
    }
}
