package app.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that offers the GridView API (column count, column width, stretch mode, spacing) so
 * that a grid can carry section header rows: a {@link WrappedGridAdapter} turns the items into
 * rows of cells, and this view works out the column count from its width and lends the rows
 * ({@link RowLayout}) that hold the cells.
 */
public class AutoGridView extends ListView {
    /** Same values as GridView's constants. */
    public static final int AUTO_FIT = -1;
    public static final int NO_STRETCH = 0;
    public static final int STRETCH_SPACING = 1;
    public static final int STRETCH_COLUMN_WIDTH = 2;
    public static final int STRETCH_SPACING_UNIFORM = 3;

    private int requestedNumColumns = AUTO_FIT;
    private int numColumns = 1;
    private int requestedColumnWidth = 0;
    private int columnWidth = 0;
    private int stretchMode = STRETCH_COLUMN_WIDTH;
    private int requestedHorizontalSpacing = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    /** Where the finger last went down, in this view: a tapped row gives the cell under it. */
    private float downX;

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalSpacing(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A list row holds several items: the listener is told the position of the item under the
     * finger, and nothing where the row shows no item there.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, row, position, id) -> {
            final int item = getItemPosition(row, position);
            if (item >= 0) {
                listener.onItemClick(parent, row, item, id);
            }
        });
    }

    /** As for a tap, the long press is of the item under the finger. */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : (parent, row, position, id) -> {
            final int item = getItemPosition(row, position);
            return item >= 0 && listener.onItemLongClick(parent, row, item, id);
        });
    }

    /**
     * The wrapped adapter's position of the item whose cell of the row lies under the last touch
     * down, or -1 for an empty cell.
     */
    private int getItemPosition(View row, int listRow) {
        final ViewGroup cells = (ViewGroup) row;
        for (int column = 0; column < cells.getChildCount(); column++) {
            final View cell = cells.getChildAt(column);
            if (downX - row.getLeft() < cell.getRight()) {
                return cell.getVisibility() == VISIBLE
                        ? ((WrappedGridAdapter) getAdapter()).getFlatPosition(listRow, column) : -1;
            }
        }
        return -1;
    }

    public void setNumColumns(int numColumns) {
        if (numColumns != requestedNumColumns) {
            requestedNumColumns = numColumns;
            requestLayout();
        }
    }

    /**
     * The column count of the last measure; before the first measure it is the requested count,
     * or 1 for AUTO_FIT, so it is always positive.
     */
    public int getNumColumns() {
        if (columnWidth == 0 && requestedNumColumns > 0) {
            return requestedNumColumns;
        }
        return numColumns;
    }

    public void setColumnWidth(int columnWidth) {
        if (columnWidth != requestedColumnWidth) {
            requestedColumnWidth = columnWidth;
            requestLayout();
        }
    }

    public void setStretchMode(int stretchMode) {
        if (stretchMode != this.stretchMode) {
            this.stretchMode = stretchMode;
            requestLayout();
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != requestedHorizontalSpacing) {
            requestedHorizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    /**
     * Rows are spaced by a transparent divider of this height.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(verticalSpacing);
    }

    /**
     * True while a measure pass is running; subclasses that track it override this. Adapters use
     * it to skip expensive binding during measuring.
     */
    public boolean isMeasuring() {
        return false;
    }

    /**
     * A new empty row for the wrapped adapter to fill with one cell per column.
     */
    public RowLayout createRow() {
        RowLayout row = new RowLayout(getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            determineColumns(width - getPaddingLeft() - getPaddingRight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * GridView's column rule: AUTO_FIT fits as many requested-width columns as the width holds,
     * then the stretch mode hands out what is left. The wrapped adapter is told the new count.
     */
    private void determineColumns(int availableSpace) {
        final int requestedWidth = requestedColumnWidth;
        final int spacing = requestedHorizontalSpacing;
        int columns;
        if (requestedNumColumns == AUTO_FIT) {
            if (requestedWidth > 0) {
                columns = (availableSpace + spacing) / (requestedWidth + spacing);
            } else {
                columns = 2;
            }
        } else {
            columns = requestedNumColumns;
        }
        if (columns <= 0) {
            columns = 1;
        }
        int width = requestedWidth > 0 ? requestedWidth : (availableSpace - (columns - 1) * spacing) / columns;
        int hSpacing = spacing;
        int spaceLeftOver = availableSpace - columns * width - (columns - 1) * spacing;
        switch (stretchMode) {
            case STRETCH_COLUMN_WIDTH:
                width += spaceLeftOver / columns;
                break;
            case STRETCH_SPACING:
                if (columns > 1) {
                    hSpacing = spacing + spaceLeftOver / (columns - 1);
                }
                break;
            case STRETCH_SPACING_UNIFORM:
                hSpacing = spacing + spaceLeftOver / (columns + 1);
                break;
            default:
                break;
        }
        columnWidth = Math.max(0, width);
        horizontalSpacing = hSpacing;
        if (columns != numColumns) {
            numColumns = columns;
            ListAdapter adapter = getAdapter();
            if (adapter instanceof WrappedGridAdapter) {
                ((WrappedGridAdapter) adapter).setNumColumns(columns);
            }
        }
    }

    /**
     * One list row of the grid: lays its children out side by side, one per column, each as wide
     * as a column and as tall as the tallest. Hidden (INVISIBLE) children keep their cell.
     */
    public class RowLayout extends ViewGroup {

        public RowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int cellWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            int cellHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int height = 0;
            for (int i = 0, n = getChildCount(); i < n; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                child.measure(cellWidthSpec, cellHeightSpec);
                height = Math.max(height, child.getMeasuredHeight());
            }
            setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = getPaddingLeft();
            if (stretchMode == STRETCH_SPACING_UNIFORM) {
                left += horizontalSpacing;
            }
            int top = getPaddingTop();
            for (int i = 0, n = Math.min(getChildCount(), numColumns); i < n; i++) {
                View child = getChildAt(i);
                int x = left + i * (columnWidth + horizontalSpacing);
                child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
