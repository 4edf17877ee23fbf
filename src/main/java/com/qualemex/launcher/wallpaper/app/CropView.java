/*
 * Shows a bitmap scaled to fit the padded view, shades everything outside a crop frame, and turns
 * touches into moving or resizing that frame. layoutImage sets imageBounds, imageMatrix and, on
 * reset, the frame; drawing uses all three, and the touch handlers keep the frame clamped inside
 * imageBounds. A new bitmap or a new view size lays the image out again and recentres the frame.
 * getCropRect maps the frame back into bitmap pixels for the caller that reads the crop.
 */
package com.qualemex.launcher.wallpaper.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image CropImage was given, fitted to the view, with a frame the user drags to choose
 * the part to keep: inside the frame moves it, near a corner resizes it. In square mode the frame
 * keeps equal sides.
 */
public class CropView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps bitmap pixels to view coordinates with the same scale and offset that produced
     * imageBounds.
     */
    private final Matrix imageMatrix = new Matrix();
    /** Where the image is drawn, in view coordinates. */
    private final RectF imageBounds = new RectF();
    /** The crop frame, in view coordinates, always inside imageBounds. */
    private final RectF frame = new RectF();
    /**
     * Grab distance around the frame's edges, 24dp; resizeFrame also uses twice this as the
     * frame's smallest side.
     */
    private final float touchSlop;
    private Bitmap bitmap;
    private boolean square = true;
    /**
     * The DRAG_* value picked at ACTION_DOWN; a corner is one horizontal and one vertical flag
     * ORed together.
     */
    private int dragMode;
    private float lastX;
    private float lastY;

    /**
     * LEFT, TOP, RIGHT and BOTTOM are single bits so hitTest can combine them; MOVE is used alone.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_LEFT = 2;
    private static final int DRAG_TOP = 4;
    private static final int DRAG_RIGHT = 8;
    private static final int DRAG_BOTTOM = 16;

    public CropView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setImageBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before the view has a size, layoutImage empties the bounds and frame, and onSizeChanged
        // lays them out later.
        layoutImage(true);
        invalidate();
    }

    /**
     * Square mode shrinks the frame to its shorter side, around its centre.
     */
    public void setSquare(final boolean square) {
        this.square = square;
        // Only shrinks around the centre, so a frame already inside imageBounds stays inside.
        if (square && !frame.isEmpty()) {
            final float side = Math.min(frame.width(), frame.height());
            final float cx = frame.centerX();
            final float cy = frame.centerY();
            frame.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
        }
        invalidate();
    }

    /**
     * The part of the bitmap inside the frame, in bitmap pixels; null without an image.
     */
    public Rect getCropRect() {
        // imageBounds is empty until a layout with a bitmap and a positive size has run.
        if (bitmap == null || imageBounds.isEmpty()) {
            return null;
        }
        // One factor serves both axes because layoutImage scales uniformly: a 1000px-wide bitmap
        // drawn 500 wide gives 2, so a frame left of 60 with image left 50 maps to pixel 20.
        final float scale = bitmap.getWidth() / imageBounds.width();
        final Rect r = new Rect(
                Math.round((frame.left - imageBounds.left) * scale),
                Math.round((frame.top - imageBounds.top) * scale),
                Math.round((frame.right - imageBounds.left) * scale),
                Math.round((frame.bottom - imageBounds.top) * scale));
        // Clips any rounding overshoot to the bitmap; a crop with nothing left becomes null.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
            return null;
        }
        return r;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change recentres the frame rather than mapping the old one.
        layoutImage(true);
    }

    /**
     * Fits the image into the padded view; a reset puts the frame in the middle at 80% of the
     * image's shorter side.
     */
    private void layoutImage(final boolean resetFrame) {
        final int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        final int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || availW <= 0 || availH <= 0) {
            imageBounds.setEmpty();
            frame.setEmpty();
            return;
        }
        // Example: a 1000x800 padded area and a 2000x1000 bitmap give min(0.5, 0.8) = 0.5, drawn
        // at 1000x500 with 150 px above and below.
        final float scale = Math.min((float) availW / bitmap.getWidth(), (float) availH / bitmap.getHeight());
        final float w = bitmap.getWidth() * scale;
        final float h = bitmap.getHeight() * scale;
        final float left = getPaddingLeft() + (availW - w) / 2;
        final float top = getPaddingTop() + (availH - h) / 2;
        imageBounds.set(left, top, left + w, top + h);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(left, top);
        if (resetFrame) {
            // The reset frame is always square, even in free mode.
            final float side = Math.min(w, h) * 0.8f;
            frame.set(imageBounds.centerX() - side / 2, imageBounds.centerY() - side / 2,
                    imageBounds.centerX() + side / 2, imageBounds.centerY() + side / 2);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        // Shade what falls outside the frame.
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, frame.top, shadePaint);
        canvas.drawRect(imageBounds.left, frame.bottom, imageBounds.right, imageBounds.bottom, shadePaint);
        canvas.drawRect(imageBounds.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageBounds.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                // A down outside the frame returns false, so this view receives no further events
                // for that gesture.
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_MOVE) {
                    // Deltas come from the previous event, not the down point, so clamping in one
                    // step does not pile up on later steps.
                    moveFrame(x - lastX, y - lastY);
                } else if (dragMode != DRAG_NONE) {
                    resizeFrame(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed and ignored.
                return true;
        }
    }

    private int hitTest(final float x, final float y) {
        int edges = DRAG_NONE;
        final boolean nearLeft = Math.abs(x - frame.left) < touchSlop;
        final boolean nearRight = Math.abs(x - frame.right) < touchSlop;
        final boolean nearTop = Math.abs(y - frame.top) < touchSlop;
        final boolean nearBottom = Math.abs(y - frame.bottom) < touchSlop;
        // A corner needs both a vertical and a horizontal edge within reach; when a small frame
        // puts both sides in reach, left and top win.
        if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
            edges |= nearLeft ? DRAG_LEFT : DRAG_RIGHT;
            edges |= nearTop ? DRAG_TOP : DRAG_BOTTOM;
            return edges;
        }
        // Touching an edge away from a corner falls through to moving the frame.
        return frame.contains(x, y) ? DRAG_MOVE : DRAG_NONE;
    }

    private void moveFrame(final float dx, final float dy) {
        // dx is clamped to what keeps the frame inside the image: frame left 60, image left 50 and
        // dx -30 give -10.
        final float ox = Math.max(imageBounds.left - frame.left, Math.min(dx, imageBounds.right - frame.right));
        final float oy = Math.max(imageBounds.top - frame.top, Math.min(dy, imageBounds.bottom - frame.bottom));
        frame.offset(ox, oy);
    }

    /**
     * Moves the dragged corner, keeping the opposite one fixed; square mode follows the larger
     * move so both sides stay equal.
     */
    private void resizeFrame(final float dx, final float dy) {
        // Keeps the frame at least 48dp per side so the corners stay apart for hitTest.
        final float minSide = touchSlop * 2;
        float left = frame.left;
        float top = frame.top;
        float right = frame.right;
        float bottom = frame.bottom;
        if ((dragMode & DRAG_LEFT) != 0) {
            // Each moved edge stays inside imageBounds and at least minSide from the opposite
            // edge.
            left = Math.max(imageBounds.left, Math.min(left + dx, right - minSide));
        } else {
            right = Math.min(imageBounds.right, Math.max(right + dx, left + minSide));
        }
        if ((dragMode & DRAG_TOP) != 0) {
            top = Math.max(imageBounds.top, Math.min(top + dy, bottom - minSide));
        } else {
            bottom = Math.min(imageBounds.bottom, Math.max(bottom + dy, top + minSide));
        }
        if (square) {
            // Trims the longer side to the shorter one, anchored at the fixed corner: a 200x150
            // result becomes 150x150. Shrinking keeps the frame inside the image.
            final float side = Math.min(right - left, bottom - top);
            if ((dragMode & DRAG_LEFT) != 0) {
                left = right - side;
            } else {
                right = left + side;
            }
            if ((dragMode & DRAG_TOP) != 0) {
                top = bottom - side;
            } else {
                bottom = top + side;
            }
        }
        frame.set(left, top, right, bottom);
    }
}
