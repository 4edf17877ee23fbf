/*
 * A seek bar that draws its own thumb and keeps progress at or below disableAfter. In drawTrack
 * the track past that point is clipped out and replaced with a dashed line, and touch, D-pad and
 * accessibility input stop forward moves at the limit. Thumb bounds come from positionThumb.
 * layoutThumb calls it with a vertical offset on size or thumb changes, and setThumbPos calls it
 * with Integer.MIN_VALUE to keep the current top and bottom on progress changes. Key presses
 * animate the value through an ObjectAnimator, and an explicit setProgress cancels that animation.
 * A TrackingListener hears drag start, drag stop and every progress refresh.
 */
package com.qualemex.launcher.widget;

import com.qualemex.launcher.R;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.launcher.BaseSeekBar;
import app.launcher.BuildVersionFlags;
import app.launcher.ColorStateConfig;
import app.launcher.DimenUtils;
import app.launcher.LayoutUtils;
import app.launcher.MathUtil;
import app.launcher.ViewGroupChildren;

public class DisabledSegmentSeekBar extends BaseSeekBar {

    /**
     * Alpha factor for the progress drawable while the view is disabled; 1 keeps it fully opaque
     * (255).
     */
    private float disabledAlpha;

    private Drawable thumbDrawable;
    private ColorStateList thumbTintList = null;
    private PorterDuff.Mode thumbTintMode = null;
    private boolean hasThumbTint = false;
    private boolean hasThumbTintMode = false;
    private boolean splitTrack;
    /**
     * Horizontal shift subtracted when drawing the thumb. It defaults to half the thumb width, so
     * the thumb's centre, not its left edge, sits on the progress position.
     */
    private int thumbOffset;
    private int keyProgressIncrement = 1;
    private ObjectAnimator positionAnimator;
    private final Rect clipRect = new Rect();
    private boolean tracking;
    private DisabledSegmentSeekBar.TrackingListener listener;
    /**
     * True only while positionThumb runs; onRtlPropertiesChanged skips repositioning while it is
     * set.
     */
    private boolean updatingThumbPos = false;

    /**
     * Integer.MAX_VALUE means no disabled segment: the track is not clipped and the dashed line is
     * skipped.
     */
    private int disableAfter = Integer.MAX_VALUE;
    private Path disabledPath;
    private Paint dashPaint;

    /**
     * When false, onTouchEvent returns false for every event and the bar ignores touch, while keys
     * and accessibility actions still work.
     */
    boolean touchEnabled = true;
    /**
     * X of the last ACTION_DOWN; a drag begins only after the finger moves more than touchSlop
     * away from it horizontally.
     */
    private float touchDownX;
    private int touchSlop;
    /**
     * Added to the touch-derived progress when the touch lands inside the padded content area; the
     * clamped ends at scale 0 and 1 ignore it.
     */
    float startOffset;

    public DisabledSegmentSeekBar(Context context) {
        this(context, null);
    }

    public DisabledSegmentSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public DisabledSegmentSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The code reads index 0 as the thumb drawable, 1 as the thumb offset, 2 as split track, 3
        // as the tint list and 4 as the tint mode.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisabledSegmentSeekBar, defStyle, 0);

        setThumb(a.getDrawable(0));
        if (a.hasValue(4)) {
            thumbTintMode = ColorStateConfig.parseTintMode(a.getInt(4, -1), thumbTintMode);
            hasThumbTintMode = true;
        }
        if (a.hasValue(3)) {
            thumbTintList = a.getColorStateList(3);
            hasThumbTint = true;
        }
        // Runs after setThumb, which has already set thumbOffset to half the thumb width, so that
        // value is the default when the attribute is absent.
        setThumbOffset(a.getDimensionPixelOffset(1, getThumbOffset()));
        splitTrack = a.getBoolean(2, false);
        splitTrack = true;
        a.recycle();


        disabledAlpha = 1;
        // setThumb ran before the tint attributes were read, so the tint is applied again here.
        updateThumbTint();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        disabledPath = new Path();
        dashPaint = new Paint();
        dashPaint.setColor(0xFF777777);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(DimenUtils.floatDpToPx(.67f));
        // Dashes of 2dp with 4dp gaps, starting 2dp into the pattern; drawTrack strokes the
        // disabled segment with this paint.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{DimenUtils.dpToPx(2), DimenUtils.dpToPx(4)}, DimenUtils.dpToPxExact(2)));
    }

    /**
     * Swaps the thumb drawable. The old thumb loses its callback and the new one gets this view,
     * so its invalidations redraw the bar. needUpdate is true only when an existing thumb is
     * replaced by a different one. In that case the thumb is laid out again at once and given the
     * current drawable state, and layout is requested if the intrinsic size changed.
     */
    public void setThumb(Drawable thumb) {
        boolean needUpdate;
        if (thumbDrawable != null && thumb != thumbDrawable) {
            thumbDrawable.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }

        if (thumb != null) {
            thumb.setCallback(this);
            if (Build.VERSION.SDK_INT >= 19) {
                if (canResolveLayoutDirection()) {
                    applyLayoutDirection(thumb, -1);
                }
            }

            // Replacing the thumb resets any custom offset to half its width, e.g. a 24px thumb
            // gives 12.
            thumbOffset = thumb.getIntrinsicWidth() / 2;
            if (needUpdate && (thumb.getIntrinsicWidth() != thumbDrawable.getIntrinsicWidth() || thumb.getIntrinsicHeight() != thumbDrawable.getIntrinsicHeight())) {
                requestLayout();
            }
        }

        thumbDrawable = thumb;
        updateThumbTint();
        invalidate();

        if (needUpdate) {
            layoutThumb(getWidth(), getHeight());

            if (thumb != null && thumb.isStateful()) { thumb.setState(getDrawableState()); }
        }
    }

    public Drawable getThumb() {
        return thumbDrawable;
    }

    public void setThumbTintList(ColorStateList tint) {
        thumbTintList = tint;
        hasThumbTint = true;

        updateThumbTint();
    }

    public ColorStateList getThumbTintList() {
        return thumbTintList;
    }

    public void setThumbTintMode(PorterDuff.Mode tintMode) {
        thumbTintMode = tintMode;
        hasThumbTintMode = true;

        updateThumbTint();
    }

    public PorterDuff.Mode getThumbTintMode() {
        return thumbTintMode;
    }

    @SuppressLint("NewApi")
	private void updateThumbTint() {
        if (thumbDrawable != null) {
            if (hasThumbTint || hasThumbTintMode) {
                thumbDrawable = thumbDrawable.mutate();
                if (hasThumbTint) { thumbDrawable.setTintList(thumbTintList); }
                if (hasThumbTintMode) { thumbDrawable.setTintMode(thumbTintMode); }
            }
        }
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    public void setSplitTrack(boolean splitTrack) {
        this.splitTrack = splitTrack;
        invalidate();
    }

    public boolean getSplitTrack() {
        return splitTrack;
    }

    /**
     * Stores the magnitude, so -3 and 3 both step by 3.
     */
    public void setKeyProgressIncrement(int increment) {
        keyProgressIncrement = increment < 0 ? -increment : increment;
    }

    public int getKeyProgressIncrement() {
        return keyProgressIncrement;
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        // If the increment is unset, or would result in more than 20 steps,
        // set it to something more appropriate.
        if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the thumb's own invalidate calls reach this view, as well as those of the drawables
        // the base class knows.
        return who == thumbDrawable || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (thumbDrawable != null) {
            thumbDrawable.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // Enabled gives full alpha; disabled gives 255 * disabledAlpha, truncated to int.
            progressDrawable.setAlpha(isEnabled() ? 255 : (int) (255 * disabledAlpha));
        }

        Drawable thumb = thumbDrawable;
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
    }


    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (thumbDrawable != null) {
            thumbDrawable.setHotspot(x, y);
        }

    }

    @Override
    protected void onProgressRefresh(float scale, boolean fromUser) {
        super.onProgressRefresh(scale, fromUser);
        if (!isAnimating()) {
            setThumbPos(scale);
        }
        if (listener != null) {
            listener.onProgressChanged2(this, getProgress(), fromUser);
        }
    }

    @Override
    protected void setProgressFromTrack(float progress, boolean fromUser) {
        setThumbPos(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutThumb(w, h);
    }

    /**
     * Positions the track and thumb vertically inside the padded area. The track bounds are in
     * content coordinates (width less horizontal padding), and available is the track height
     * capped at maxHeight.
     */
    private void layoutThumb(int width, int height) {
        final Drawable currentDrawable = getCurrentDrawable();
        final Drawable thumbDrawable = this.thumbDrawable;

        final int available = Math.min(maxHeight, (height - getPaddingTop() - getPaddingBottom()));
        final int thumbHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();

        // Center the shorter of track and thumb against the taller one
        int trackOffset;
        // This local is a vertical offset and hides the horizontal thumbOffset field. Example:
        // available 32 and a 20px thumb give thumbOffset (32 - 20) / 2 = 6, while a 20px thumb
        // against available 4 gives trackOffset 8 instead.
        int thumbOffset;
        if (thumbHeight > available) {
            trackOffset = (thumbHeight - available) / 2;
            thumbOffset = 0;
        } else {
            thumbOffset = (available - thumbHeight) / 2;
            trackOffset = 0;
        }

        if (currentDrawable != null) {
            currentDrawable.setBounds(0, trackOffset, width - getPaddingRight() - getPaddingLeft(), height - getPaddingBottom() - trackOffset - getPaddingTop());
        }
        if (thumbDrawable != null) {
            positionThumb(width, thumbDrawable, getScale(), thumbOffset);
        }
    }

    /**
     * Fraction of max reached by progress, e.g. 30 of 120 gives 0.25; a max of 0 or less gives 0
     * instead of dividing by zero.
     */
    private float getScale() {
        int max = getMax();
        return max > 0 ? (float) getProgress() / (float) max : 0;
    }

    private void setThumbPos(float scale) {
        final Drawable thumbDrawable = this.thumbDrawable;
        if (thumbDrawable != null) {
            // Integer.MIN_VALUE tells positionThumb to keep the thumb's existing top and bottom,
            // so only the horizontal position changes.
            positionThumb(getWidth(), thumbDrawable, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    @TargetApi(21)
    private void positionThumb(final int width, final Drawable thumbDrawable, final float scale, int offset) {
        updatingThumbPos = true;

        int available = width - getPaddingLeft() - getPaddingRight();
        final int thumbWidth = thumbDrawable.getIntrinsicWidth();
        final int thumbHeight = thumbDrawable.getIntrinsicHeight();

        available -= thumbWidth - thumbOffset * 2;

        int thumbPos = (int) (scale * available + 0.5f);

        final int top, bottom;
        if (Integer.MIN_VALUE == offset) {
            final Rect rect = thumbDrawable.getBounds();
            top = rect.top;
            bottom = rect.bottom;
        } else {
            top = offset;
            bottom = offset + thumbHeight;
        }

        // With isSpecialView true and mirrorForRtl set, the position counts from the other end:
        // scale 0.25 over 200 lands at 150 instead of 50.
        if (ViewGroupChildren.isSpecialView(this) && mirrorForRtl) {
            thumbPos = available - thumbPos;
        }

        final int left = thumbPos;
        final int right = left + thumbWidth;

        if (BuildVersionFlags.isLollipop) {
            final Drawable background = getBackground();
            if (background != null) {
                final Rect bounds = thumbDrawable.getBounds();
                // Uses the same shift as drawThumb, so the background's hotspot bounds cover the
                // thumb in view coordinates.
                final int offsetX = getPaddingLeft() - thumbOffset;
                final int offsetY = getPaddingTop();
                background.setHotspotBounds(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);
            }
        }

        thumbDrawable.setBounds(left, top, right, bottom);
        updatingThumbPos = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawThumb(canvas);
    }


    @Override
    protected void drawTrack(Canvas canvas) {
        final Rect clipRect = this.clipRect;

        // Region of the disabled segment, excluded from the regular track
        int left;
        int right;
        if (ViewGroupChildren.isSpecialView(this)) {
            right = this.getWidth() - MathUtil.round(((float) disableAfter / getMax()) * getWidth() - getPaddingRight()) - DimenUtils.floatDpToPx(3.5f) * 2;
            left = 0;
        } else {
            // Example: disableAfter 50, max 100, width 400 and right padding 16 give round(0.5 *
            // 400 - 16) = 184. The segment starts at 184 plus twice the 3.5dp value in pixels and
            // runs to 400.
            left = MathUtil.round(((float) disableAfter / getMax()) * getWidth() - getPaddingRight()) + DimenUtils.floatDpToPx(3.5f) * 2;
            right = this.getWidth();
        }
        clipRect.set(left, 0, right, getHeight());

        // Saving before the clip and restoring right after keeps the DIFFERENCE clip off the
        // dashed line and the thumb drawn later.
        final int count = canvas.save();
        if (disableAfter < getMax()) {
            canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        }
        super.drawTrack(canvas);
        canvas.restoreToCount(count);

        if (disableAfter < getMax()) {
            // Dashed line across the disabled segment
            disabledPath.reset();
            // x2 is the segment edge next to the active track and x1 is the far edge; the line
            // runs from x2 toward x1, with its end moved by getTrackEndInset.
            int x1 = ViewGroupChildren.isSpecialView(this) ? left : right;
            int x2 = !ViewGroupChildren.isSpecialView(this) ? left : right;
            disabledPath.moveTo(x2, getHeight() / 2);
            disabledPath.lineTo(x1 - LayoutUtils.getTrackEndInset(this), getHeight() / 2);
            canvas.drawPath(disabledPath, dashPaint);
        }

    }

    /**
     * Thumb bounds are in content coordinates, so the canvas is shifted by the padding, less
     * thumbOffset horizontally, and restored afterwards.
     */
    void drawThumb(Canvas canvas) {
        if (thumbDrawable != null) {
            int count = canvas.save();
            canvas.translate(getPaddingLeft() - thumbOffset, getPaddingTop());
            thumbDrawable.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;
        final Drawable d = getCurrentDrawable();
        final Drawable thumb = thumbDrawable;

        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        if (d != null) {
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            dh = Math.max(thumbHeight, Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight())));
        }

        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (tracking) {
                    updateProgressFromTouch(event);
                } else if (Math.abs(event.getX() - touchDownX) > touchSlop) {
                    setPressed(true);
                    if (thumbDrawable != null) {
                        invalidate(thumbDrawable.getBounds());
                    }
                    startDragging();
                    updateProgressFromTouch(event);
                    disallowParentIntercept();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!tracking) {
                    startDragging();
                    updateProgressFromTouch(event);
                    stopDragging();
                } else {
                    updateProgressFromTouch(event);
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel ends a drag without a final progress update.
                if (tracking) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
            }
        }
        return true;
    }

    /**
     * Maps x to a fraction of the padded content width, clamped to 0 or 1 outside it and mirrored
     * when isSpecialView and mirrorForRtl hold, then turns it into progress. Example: width 232,
     * padding 16 on each side, x 116, max 100 and startOffset 0 give scale (116 - 16) / 200 = 0.5
     * and progress 50. With disableAfter 40 the result is 40, and the float result is truncated to
     * int.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        final float scale;
        float progress = 0;
        int width = getWidth();
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = (int) event.getX();
        if (ViewGroupChildren.isSpecialView(this) && mirrorForRtl) {
            if (x > width - getPaddingRight()) {
                scale = 0;
            } else if (x >= getPaddingLeft()) {
                scale = (float) (available - (x - getPaddingLeft())) / (float) available;
                progress = startOffset;
            } else {
                scale = 1;
            }
        } else {
            if (x < getPaddingLeft()) {
                scale = 0;
            } else if (x > width - getPaddingRight()) {
                scale = 1;
            } else {
                scale = (float) (x - getPaddingLeft()) / (float) available;
                progress = startOffset;
            }
        }

        // Progress can't move past the disabled segment
        float newProgress = Math.min(progress + scale * getMax(), disableAfter);

        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ the background's hotspot follows the finger.
            final float offsetX = x;
            final float offsetY = (int) event.getY();
            final Drawable background = getBackground();
            if (background != null) {
                background.setHotspot(offsetX, offsetY);
            }
        }

        // Goes through the overridden setProgress, which cancels any key animation first.
        setProgress((int) newProgress, true);
    }


    /**
     * Called once a drag starts, so a scrolling parent stops intercepting the rest of the gesture.
     */
    private void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Sets tracking, which sends later ACTION_MOVE and ACTION_UP events straight to progress
     * updates, then notifies the listener.
     */
    void startDragging() {
        tracking = true;
        if (listener != null) {
            listener.onStartTrackingTouch2(this);
        }
    }

    void stopDragging() {
        tracking = false;
        if (listener != null) {
            listener.onStopTrackingTouch2(this);
        }
    }

    void onKeyChange() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int progress = getProgress();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (progress > 0) {
                        // A step below 0 is clamped to 0 by animateProgressTo, e.g. 2 - 5 becomes
                        // 0.
                        animateProgressTo(progress - keyProgressIncrement);
                        onKeyChange();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (progress < getMax()) {
                        // Forward steps stop at disableAfter: progress 8, increment 5 and limit 10
                        // give min(13, 10) = 10. When progress already exceeds the limit, e.g. 12,
                        // max(12, 10) = 12 keeps it in place.
                        animateProgressTo(Math.min(progress + keyProgressIncrement, Math.max(progress, disableAfter)));
                        onKeyChange();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public boolean isAnimating() {
        return positionAnimator != null && positionAnimator.isRunning();
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        // An explicit value cancels any running key animation, so the two do not both move the
        // bar.
        if (isAnimating()) { positionAnimator.cancel(); }
        super.setProgress(progress, animate);
    }

    @SuppressLint("NewApi")
	void animateProgressTo(int progress) {
        float start = isAnimating() ? getAnimationPosition() : getProgress();
        progress = progress < 0 ? 0 : progress > getMax() ? getMax() : progress;
        setProgressValueOnly(progress);
        positionAnimator = ObjectAnimator.ofFloat(this, "animationPosition", new float[]{start, progress});
        positionAnimator.setDuration(250);
        if (BuildVersionFlags.isJellyBeanMr2) { positionAnimator.setAutoCancel(true); }
        positionAnimator.start();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services.
        event.setClassName(DisabledSegmentSeekBar.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DisabledSegmentSeekBar.class.getName());
        // Backward and forward scroll actions are offered only when progress is above 0 or below
        // max, respectively.
        if (isEnabled()) {
            int progress = getProgress();
            if (progress > 0) {
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
            }
            if (progress < getMax()) {
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }
        if (!isEnabled()) {
            return false;
        }

        int progress = getProgress();
        // Accessibility steps are a fifth of max, at least 1: max 100 gives 20, max 3 gives
        // round(0.6) = 1.
        int increment = Math.max(1, Math.round((float) getMax() / 5));

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                if (progress > 0) {
                    setProgress(progress - increment, true);
                    onKeyChange();
                    return true;
                }
                break;
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                if (progress < getMax()) {
                    // Same clamp to disableAfter as the D-pad right key, but set directly rather
                    // than through animateProgressTo.
                    setProgress(Math.min(progress + increment, Math.max(progress, disableAfter)), true);
                    onKeyChange();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        Drawable progressDrawable = thumbDrawable;
        if (progressDrawable != null && !updatingThumbPos) {
            positionThumb(getWidth(), progressDrawable, getScale(), Integer.MIN_VALUE);
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(DisabledSegmentSeekBar.TrackingListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws only when the limit changes; progress already past a new limit is left as it is
     * until the next input.
     */
    public void setDisableAfter(int disableAfter) {
        if (this.disableAfter != disableAfter) {
            this.disableAfter = disableAfter;
            invalidate();
        }
    }

    /**
     * Callbacks for progress refreshes and for the start and end of a touch drag or tap.
     */
    public interface TrackingListener {
        void onProgressChanged2(DisabledSegmentSeekBar thisSeekBar, int value, boolean fromUser);
        void onStartTrackingTouch2(DisabledSegmentSeekBar thisSeekBar);
        void onStopTrackingTouch2(DisabledSegmentSeekBar thisSeekBar);
    }
}
