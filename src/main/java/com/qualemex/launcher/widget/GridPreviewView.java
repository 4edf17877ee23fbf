/*
 * Draws a grid preview as evenly spaced square cells in the theme's activated-control color, sized
 * to fit the view. setGridSize stores the counts and invalidates. onDraw recomputes every cell
 * position from the current view size on each pass.
 */
package com.qualemex.launcher.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.launcher.DimenUtils;
import app.launcher.ThemeColors2;

public class GridPreviewView extends View {
    private Paint cellPaint = new Paint();
    private int rows;
    private int columns;

    public GridPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellPaint.setColor(ThemeColors2.resolveColor(context, R.attr.colorControlActivated));
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rows > 0 && columns > 0) {
            final int pad = DimenUtils.dpToPx(2);
            final Rect cellBounds = new Rect();
            final int maxWidth = getWidth() - (pad * (rows + 1));
            final int maxHeight = getHeight() - (pad * (columns + 1));
            // Cells are square, so the edge is limited by the tighter axis after reserving pad
            // around every cell. For example, a 100x100 px view with 4 cells per axis and pad 4
            // gives min(80/4, 80/4) = 20.
            final int cellEdge = Math.min(maxWidth / rows, maxHeight / columns);
            // The gaps are recomputed from the actual edge so the leftover space is spread out.
            // Here (100 - 4*20) / 5 = 4, and with startX 0 the cells start at 4, 28, 52 and 76.
            final int horizontalGap = rows + 1 > 0 ? (getWidth() - (rows * cellEdge)) / (rows + 1) : 0;
            final int verticalGap = columns + 1 > 0 ? (getHeight() - (columns * cellEdge)) / (columns + 1) : 0;
            // Centers the block by splitting between both sides whatever integer division left
            // over.
            final int startX = (getWidth() - (rows * cellEdge) - ((rows + 1) * horizontalGap)) / 2;
            final int startY = (getHeight() - (columns * cellEdge) - ((columns + 1) * verticalGap)) / 2;
            for (int x = 0; x < rows; x++) {
                for (int y = 0; y < columns; y++) {
                    final int left = startX + horizontalGap + (x * (cellEdge + horizontalGap));
                    final int top = startY + verticalGap + (y * (cellEdge + verticalGap));
                    final int right = left + cellEdge;
                    final int bottom = top + cellEdge;
                    cellBounds.set(left, top, right, bottom);
                    canvas.drawRect(cellBounds, cellPaint);
                }
            }
        }
    }

    public void setGridSize(int rows, int columns) {
        // The columns argument is stored in rows, which onDraw counts along the width. The rows
        // argument goes into columns, which is counted down the height.
        this.columns = rows;
        this.rows = columns;
        invalidate();
    }
}
