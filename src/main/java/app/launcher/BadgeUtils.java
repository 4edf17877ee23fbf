package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Sizes and drawing steps shared by the notification badge arts, so that every art of one target
 * has the same size and shape.
 */
public final class BadgeUtils {
    /**
     * Edge of the bitmap in which isCircleMask tests a drawable.
     */
    private static final int MASK_TEST_SIZE = 48;

    private BadgeUtils() {
    }

    /**
     * Size in dp of a badge of the given unread count style: its text with the padding on both
     * sides.
     */
    public static int getSizeDp(final BadgePrefs.SettingsTypes.BadgeStyle style) {
        return style.textSize + 2 * style.padding;
    }

    /**
     * Badge size in pixels for a size in dp.
     */
    public static int computeBadgeSize(final int sizeDp) {
        return Math.max(1, DimenUtils.dpToPx(sizeDp));
    }

    public static int getBadgeSizeFor(final BadgeTarget target) {
        return computeBadgeSize(target.getUnreadCountStyleSizeDp());
    }

    /**
     * Whether the drawable is drawn as a circle: its corners are transparent while the middle of
     * each edge is not. Such icons can be cut into quarters of one round badge.
     */
    public static boolean isCircleMask(final Drawable drawable) {
        if (drawable == null) {
            return false;
        }
        final Bitmap test = Bitmap.createBitmap(MASK_TEST_SIZE, MASK_TEST_SIZE, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(test);
        drawDrawableInto(canvas, drawable, 0, 0, MASK_TEST_SIZE, MASK_TEST_SIZE);
        canvas.setBitmap(null);
        final int last = MASK_TEST_SIZE - 1;
        final int mid = MASK_TEST_SIZE / 2;
        // A circle leaves about 29 % of the half diagonal free at each corner, so a pixel 2 in
        // from the corner is outside it, and one 2 in from the middle of an edge is inside.
        final boolean cornersClear = Color.alpha(test.getPixel(2, 2)) == 0
                && Color.alpha(test.getPixel(last - 2, 2)) == 0
                && Color.alpha(test.getPixel(2, last - 2)) == 0
                && Color.alpha(test.getPixel(last - 2, last - 2)) == 0;
        final boolean edgesFilled = Color.alpha(test.getPixel(mid, 2)) > 0
                && Color.alpha(test.getPixel(mid, last - 2)) > 0
                && Color.alpha(test.getPixel(2, mid)) > 0
                && Color.alpha(test.getPixel(last - 2, mid)) > 0;
        test.recycle();
        return cornersClear && edgesFilled;
    }

    /**
     * Draws the drawable in the given rectangle and leaves its bounds and callback as they were,
     * since the drawable may be shown elsewhere too.
     */
    public static void drawDrawableInto(final Canvas canvas, final Drawable drawable,
                                        final int left, final int top, final int right, final int bottom) {
        final Rect oldBounds = new Rect(drawable.getBounds());
        final Drawable.Callback callback = drawable.getCallback();
        drawable.setCallback(null);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        drawable.setCallback(callback);
    }

    public static void drawRoundRect(final Canvas canvas, final float left, final float top,
                                     final float right, final float bottom, final float radius,
                                     final Paint paint) {
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
    }

    public static void addRoundRect(final Path path, final float left, final float top,
                                    final float right, final float bottom, final float radius,
                                    final Path.Direction direction) {
        path.addRoundRect(new RectF(left, top, right, bottom), radius, radius, direction);
    }
}
