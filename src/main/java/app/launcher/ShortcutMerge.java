package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Builds the icon of a shortcut dragged out of the drawer search: the row's icon with the icon of
 * what the shortcut starts (an app or an action glyph) drawn as a badge in its lower right
 * corner, at half its size, so the home-screen shortcut shows both.
 */
public final class ShortcutMerge {
    /** The badge's edge as a fraction of the icon's edge. */
    private static final float BADGE_FRACTION = 0.5f;

    private ShortcutMerge() {
    }

    /** A null badge leaves a copy of the icon unchanged. */
    public static Bitmap merge(final Bitmap icon, final Bitmap badge) {
        final Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (badge != null) {
            final Canvas canvas = new Canvas(result);
            canvas.drawBitmap(badge, null, badgeBounds(result), null);
            canvas.setBitmap(null);
        }
        return result;
    }

    /** A null badge leaves a copy of the icon unchanged. */
    public static Bitmap merge(final Bitmap icon, final Drawable badge) {
        final Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (badge != null) {
            final Canvas canvas = new Canvas(result);
            final Rect oldBounds = new Rect(badge.getBounds());
            badge.setBounds(badgeBounds(result));
            badge.draw(canvas);
            badge.setBounds(oldBounds);
            canvas.setBitmap(null);
        }
        return result;
    }

    private static Rect badgeBounds(final Bitmap icon) {
        final int width = icon.getWidth();
        final int height = icon.getHeight();
        return new Rect(width - Math.round(width * BADGE_FRACTION),
                height - Math.round(height * BADGE_FRACTION), width, height);
    }
}
