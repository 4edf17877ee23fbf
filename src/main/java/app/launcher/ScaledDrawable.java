package app.launcher;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable inside its own bounds, inset on every side by a fraction of the bounds'
 * width and height (0.25 leaves the middle half). It does what the fractional InsetDrawable of
 * API 26 does, on the older platforms the launcher still runs on; the search contact badge and
 * the adaptive-icon plate use it to set a glyph inside a background.
 */
public class ScaledDrawable extends Drawable implements Drawable.Callback {
    private final Drawable drawable;
    private final float insetFraction;

    public ScaledDrawable(final Drawable drawable, final float insetFraction) {
        this.drawable = drawable;
        this.insetFraction = insetFraction;
        drawable.setCallback(this);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        final int dx = (int) (bounds.width() * insetFraction);
        final int dy = (int) (bounds.height() * insetFraction);
        drawable.setBounds(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
    }

    @Override
    public void draw(final Canvas canvas) {
        drawable.draw(canvas);
    }

    /**
     * The size at which the wrapped drawable keeps its own intrinsic size inside the insets, or
     * -1 when it has none.
     */
    @Override
    public int getIntrinsicWidth() {
        return outerSize(drawable.getIntrinsicWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        return outerSize(drawable.getIntrinsicHeight());
    }

    private int outerSize(final int innerSize) {
        final float fraction = insetFraction * 2;
        if (innerSize < 0 || fraction >= 1f) {
            return -1;
        }
        return (int) (innerSize / (1f - fraction));
    }

    @Override
    public void setAlpha(final int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return drawable.getAlpha();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    /**
     * The inset border is always transparent.
     */
    @Override
    public int getOpacity() {
        return insetFraction > 0f ? PixelFormat.TRANSLUCENT : drawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        final boolean changed = drawable.setState(state);
        onBoundsChange(getBounds());
        return changed;
    }

    @Override
    protected boolean onLevelChange(final int level) {
        return drawable.setLevel(level);
    }

    @Override
    public Drawable mutate() {
        drawable.mutate();
        return this;
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {
        unscheduleSelf(what);
    }
}
