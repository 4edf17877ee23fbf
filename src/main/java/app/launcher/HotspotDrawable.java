/*
 * Draws every layer except the mask, then overlays a circle whose radius grows from the hotspot
 * and whose alpha fades after release. onStateChange stamps enterStart on press or focus and
 * exitStart on release, and draw turns those times into animation fractions, calling
 * invalidateSelf each frame until the fade ends. setHotspot and setHotspotBounds only store the
 * centre and the clip area that draw reads.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * Ripple for platforms without RippleDrawable: draws its layers, and while pressed or focused a
 * circle of the state's color that grows from the hotspot HotspotTracker sets, clipped to the
 * hotspot bounds with rounded corners, then fades out on release.
 */
public class HotspotDrawable extends LayeredStateDrawable {
    private static final long ENTER_MS = 225;
    private static final long EXIT_MS = 150;

    private final ColorStateList color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect hotspotBounds = new Rect();
    private final RectF clipRect = new RectF();
    private final Path clipPath = new Path();
    private boolean hasHotspotBounds;
    private float cornerRadius;
    private float hotspotX;
    private float hotspotY;
    private boolean active;
    private long enterStart;
    private long exitStart;
    private int currentColor;

    private HotspotDrawable(final ColorStateList color, final ColorStateEntry[] layers) {
        super(layers);
        this.color = color;
        this.currentColor = color.getDefaultColor();
    }

    /**
     * The layers come already inflated against the theme; the resources give the default
     * corner radius a density.
     */
    public static HotspotDrawable create(final ColorStateList color, final ColorStateEntry[] layers,
            final Resources res, final Resources.Theme theme) {
        final HotspotDrawable drawable = new HotspotDrawable(color,
                layers != null ? layers : new ColorStateEntry[0]);
        // The default radius is 2dp, so a density of 3 gives 6px; setCornerRadius replaces it.
        drawable.cornerRadius = 2 * res.getDisplayMetrics().density;
        return drawable;
    }

    public void setCornerRadius(final float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    @Override
    public void setHotspot(final float x, final float y) {
        hotspotX = x;
        hotspotY = y;
        // An idle drawable draws no circle, so a moved hotspot needs no redraw until the next
        // press.
        if (active) invalidateSelf();
    }

    @Override
    public void setHotspotBounds(final int left, final int top, final int right, final int bottom) {
        hotspotBounds.set(left, top, right, bottom);
        hasHotspotBounds = true;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        boolean changed = super.onStateChange(state);
        boolean pressed = false;
        for (int s : state) {
            // Focus counts as pressed, so a focused view shows the same circle as a touched one.
            if (s == android.R.attr.state_pressed || s == android.R.attr.state_focused) {
                pressed = true;
                break;
            }
        }
        final int newColor = color.getColorForState(state, color.getDefaultColor());
        if (newColor != currentColor) {
            currentColor = newColor;
            changed = true;
        }
        // The timers are stamped only when the active state flips, so further state changes during
        // one press do not restart the growth.
        if (pressed != active) {
            active = pressed;
            if (pressed) {
                enterStart = SystemClock.uptimeMillis();
            } else {
                exitStart = SystemClock.uptimeMillis();
            }
            changed = true;
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Every layer but the mask is content.
        for (int i = 0; i < getNumberOfLayers(); i++) {
            if (getId(i) != android.R.id.mask) {
                getDrawable(i).draw(canvas);
            }
        }

        final long now = SystemClock.uptimeMillis();
        // This is the growth fraction: 90 ms after a press it is 0.4, so the circle has 40% of its
        // full radius.
        final float enter = Math.min(1f, (now - enterStart) / (float) ENTER_MS);
        // This is the fade fraction, held at 0 while active: 75 ms after release it is 0.5 and the
        // alpha halves. Before any press both stamps are 0, so it is 1 and nothing is drawn.
        final float exit = active ? 0f : Math.min(1f, (now - exitStart) / (float) EXIT_MS);
        // Returning before invalidateSelf ends the frame loop once the fade is complete.
        if (exit >= 1f) return;

        final Rect area = hasHotspotBounds ? hotspotBounds : getBounds();
        if (area.isEmpty()) return;
        // The distance to the farthest corner lets the full circle cover the area. For bounds
        // 0..100 by 0..60 and a hotspot at (30,20), dx is 70, dy is 40 and the radius is about
        // 80.6.
        final float dx = Math.max(hotspotX - area.left, area.right - hotspotX);
        final float dy = Math.max(hotspotY - area.top, area.bottom - hotspotY);
        final float maxRadius = (float) Math.hypot(dx, dy);

        paint.setColor(currentColor);
        // The fade scales the alpha of the state color itself, so a translucent ripple color stays
        // proportionally translucent.
        paint.setAlpha((int) (Color.alpha(currentColor) * (1f - exit)));
        clipRect.set(area);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);

        // Restoring to the saved count keeps the rounded clip from cutting later drawing on the
        // same canvas.
        final int save = canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawCircle(hotspotX, hotspotY, maxRadius * enter, paint);
        canvas.restoreToCount(save);

        // Keeps animating until the circle is full and, after release, faded out.
        if (enter < 1f || !active) invalidateSelf();
    }
}
