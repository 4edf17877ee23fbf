package app.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress half of the launcher's own seek bars. ProgressBar keeps the value, the range and
 * the track drawable, but keeps to itself the hooks a seek bar needs (progress refresh, visual
 * position, track drawing); this class opens them, so a subclass can clip the track and place
 * its thumb as the value or an animation moves.
 */
public class BaseSeekBar extends ProgressBar {

    /**
     * The track runs right to left in a right-to-left layout.
     */
    protected boolean mirrorForRtl;
    protected int minWidth;
    protected int maxWidth;
    protected int minHeight;
    protected int maxHeight;

    /**
     * The drawn position while an animation moves it, in progress units.
     */
    private float animationPosition;

    public BaseSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mirrorForRtl = getMirrorForRtl();
        minWidth = getMinWidth();
        maxWidth = getMaxWidth();
        minHeight = getMinHeight();
        maxHeight = getMaxHeight();
    }

    @Override
    public synchronized void setMinWidth(final int minWidth) {
        super.setMinWidth(minWidth);
        this.minWidth = minWidth;
    }

    @Override
    public synchronized void setMaxWidth(final int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }

    @Override
    public synchronized void setMinHeight(final int minHeight) {
        super.setMinHeight(minHeight);
        this.minHeight = minHeight;
    }

    @Override
    public synchronized void setMaxHeight(final int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    @Override
    public synchronized void setProgress(final int progress) {
        setProgress(progress, false);
    }

    /**
     * Sets the value; fromUser says whether the user moved it (touch, keys, accessibility), which
     * {@link #onProgressRefresh} passes on.
     */
    @Override
    public void setProgress(final int progress, final boolean fromUser) {
        final int old = getProgress();
        super.setProgress(progress);
        if (getProgress() != old) {
            onProgressRefresh(getScaleOf(getProgress()), fromUser);
        }
    }

    /**
     * Sets the value at once while an animation still moves the drawn position toward it.
     */
    protected void setProgressValueOnly(final int progress) {
        super.setProgress(progress);
        onProgressRefresh(getScaleOf(getProgress()), true);
    }

    /**
     * Called after the value changed, with the value as a fraction of the range.
     */
    protected void onProgressRefresh(final float scale, final boolean fromUser) {
    }

    /**
     * Called as an animation moves the drawn position, with that position as a fraction of the
     * range.
     */
    protected void setProgressFromTrack(final float scale, final boolean fromUser) {
    }

    public float getAnimationPosition() {
        return animationPosition;
    }

    /**
     * The animated property "animationPosition": moves the drawn position, not the value.
     */
    public void setAnimationPosition(final float position) {
        animationPosition = position;
        setProgressFromTrack(getScaleOf(position), true);
    }

    private float getScaleOf(final float progress) {
        final int range = getMax() - getMin();
        return range > 0 ? (progress - getMin()) / range : 0;
    }

    /**
     * Gives a drawable this view's layout direction, or the given one when it is not negative.
     */
    protected void applyLayoutDirection(final Drawable drawable, final int layoutDirection) {
        drawable.setLayoutDirection(layoutDirection < 0 ? getLayoutDirection() : layoutDirection);
    }

    /**
     * Draws only the track, through {@link #drawTrack}, so a subclass's clip applies to it.
     */
    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        drawTrack(canvas);
    }

    /**
     * The track drawable inside the padding, mirrored in a right-to-left layout when asked to.
     */
    protected void drawTrack(final Canvas canvas) {
        final Drawable d = getCurrentDrawable();
        if (d == null) {
            return;
        }
        final int count = canvas.save();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL && mirrorForRtl) {
            canvas.translate(getWidth() - getPaddingRight(), getPaddingTop());
            canvas.scale(-1.0f, 1.0f);
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        d.draw(canvas);
        canvas.restoreToCount(count);
    }
}
