package app.launcher;

import android.graphics.Canvas;

/**
 * The picture a notification badge shows on an icon (one app icon, several stacked icons, or
 * nothing). Art is prepared for a target once, in canDraw, so drawing each frame stays cheap.
 */
public interface BadgeArt {
    /**
     * Prepares the art for the target's badge size; false when there is nothing to draw.
     */
    boolean canDraw(BadgeTarget target);

    void draw(BadgeTarget target, Canvas canvas);
}
