/*
 * Positions children of identical size on a grid whose column count comes from a styled attribute,
 * and spreads the leftover space evenly between columns and rows. The first child's layout params
 * set the cell size. onMeasure forces every child to exactly that size, and onLayout reads the
 * first child's measured size back to place every cell. When there is exactly one child more than
 * the column count, all children go in a single row instead of wrapping the extra one. Gravity
 * picks whether rows fill from the top or the bottom, and whether columns fill from the left or
 * the right.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.launcher.GridLayoutParams;
import app.launcher.LayoutUtils;
import com.qualemex.launcher.R;

/**
 * Lays out equally sized children in a grid with a fixed number of columns.
 */
public final class DumbGridLayout extends ViewGroup {

	/**
	 * Column count, read from index 0 of the styleable array, default 1.
	 */
	private final int spanCount;
	/**
	 * Only the TOP bit and the resolved LEFT bit are tested in onLayout; the default is START|TOP.
	 */
	private final int gravity;
	private final boolean reverse;

	public DumbGridLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable
				.DumbGridLayout);
		try {
			// Indices are positions in the DumbGridLayout styleable array.
			spanCount = a.getInt(0, 1);
			reverse = a.getBoolean(2, false);
			gravity = a.getInt(1, Gravity.START | Gravity.TOP);
		} finally {
			// Recycling in finally returns the TypedArray even if a read throws.
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int w_Mode = MeasureSpec.getMode(widthMeasureSpec);
		final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int h_Mode = MeasureSpec.getMode(heightMeasureSpec);
		// With no children there is no first child to size cells from, so the view collapses to
		// zero size.
		if (getChildCount() <= 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		// Example: spanCount 4 with 5 children gives 5 columns in one row, while 6 children keep 4
		// columns over 2 rows.
		final int trSpanCount = (getChildCount() == spanCount + 1) ? spanCount + 1 : spanCount;
		// Cell size is taken from the first child's layout params as raw pixel values, and the
		// params of the other children are ignored.
		final int itemHeight = getChildAt(0).getLayoutParams().height;
		final int itemWidth = getChildAt(0).getLayoutParams().width;
		final int numChildren = getChildCount();
		for (int i = 0; i < numChildren; i++) {
			final View child = getChildAt(i);
			// Every child gets an EXACTLY spec of the shared cell size, which lets onLayout read
			// the size from the first child alone.
			final int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);
		}

		final int measuredWidth = (w_Mode == MeasureSpec.EXACTLY) ? specWidthSize : itemWidth *
				Math.min(trSpanCount, itemWidth);
		// Without an exact height, the height is the cell height times the row count; for example,
		// 7 children in 3 columns give ceil(7/3) = 3 rows.
		final int measuredHeight = (h_Mode == MeasureSpec.EXACTLY) ? specHeightSize :
				itemHeight * (int) Math.ceil((double) getChildCount() / trSpanCount);

		setMeasuredDimension(
				measuredWidth,
				measuredHeight);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final
	int b) {
		if (getChildCount() <= 0) {
			return;
		}
		final int width = getChildAt(0).getMeasuredWidth();
		final int height = getChildAt(0).getMeasuredHeight();
		// This must match the column count chosen in onMeasure, so the one-extra-child rule is
		// repeated here.
		final int trSpanCount = (getChildCount() == spanCount + 1) ? spanCount + 1 : spanCount;
		final int rows = (int) Math.ceil((double) getChildCount() / trSpanCount);

		// Leftover width is shared among the gaps between columns, so the first column touches the
		// left edge and the last column the right edge. Example: width 400 with 3 columns of 100
		// gives gaps of 50 and lefts of 0, 150 and 300.
		final float horizontalSpacing = (float) (getWidth() - trSpanCount * width) / (trSpanCount - 1);
		// Rows work the same way: leftover height is split among the gaps between rows.
		final float verticalSpacing = (float) (getHeight() - rows * height) / (rows - 1);

		// i counts grid cells, not children, so it runs ahead of j once a cell has been skipped.
		int i = 0; // current grid cell
		int totalSize = getChildCount();
		final int count = getChildCount();
		for (int j = 0; j < count; j++) {
			View v = getChildAt(j);

			LayoutParams lp = v.getLayoutParams();
			// A child flagged spansRow that would land in the last column of a row other than the
			// final one moves to the start of the next row, as long as the grid still has a spare
			// cell. totalSize counts the cells used, so skips never exceed rows times columns.
			// Example: 3 columns, 5 children, 2 rows; a flagged child at cell 2 moves to cell 3
			// and totalSize becomes 6.
			if (lp instanceof GridLayoutParams) {
				if (((GridLayoutParams) lp).spansRow) {
					if (((i + 1) % trSpanCount == 0) && (i / trSpanCount < rows - 1) &&
							totalSize < rows * trSpanCount) {
						i++;
						totalSize++;
					}
				}
			}

			// With TOP gravity, rows count down from the top; otherwise the row order is flipped
			// so filling starts at the bottom row.
			final int currentChildRow = (gravity & Gravity.TOP) == Gravity.TOP ?
					i / trSpanCount : (rows - 1) - i / trSpanCount;
			// Gravity is resolved against the layout direction, so START becomes LEFT in LTR and
			// RIGHT in RTL; without the LEFT bit the columns are mirrored.
			final int currentChildColumn =
					(Gravity.getAbsoluteGravity(gravity, LayoutUtils.getLayoutDirection(this)) &
							Gravity.LEFT)
							== Gravity.LEFT ? i % trSpanCount : (trSpanCount - 1) - i %
							trSpanCount;
			// Positions are truncated to ints after the fractional spacing is added, so gaps can
			// differ by a pixel.
			final int left = (int) (currentChildColumn * (width + horizontalSpacing));
			final int top = (int) (currentChildRow * (height + verticalSpacing));
			v.layout(left, top, left + width, top + height);
			i++;
		}
	}
}
