package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the icon cache. Icons are drawn at the launcher's largest icon size, so one cached
 * bitmap serves both the desktop and the drawer.
 */
public final class Utilities {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE_SECONDS = 1;

    /**
     * Runs icon and label loads off the calling thread. Idle threads above the core size end after
     * a second, and the unbounded queue means submit never rejects a task.
     */
    public static final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private static final Rect oldBounds = new Rect();
    private static final Canvas canvas = new Canvas();

    private Utilities() {
    }

    /**
     * Strips leading and trailing white space, including the no-break spaces some apps put
     * around their labels, which String.trim leaves in place.
     */
    public static CharSequence trimLabel(CharSequence label) {
        if (label == null) {
            return null;
        }
        int start = 0;
        int end = label.length();
        while (start < end && isSpace(label.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(label.charAt(end - 1))) {
            end--;
        }
        return label.subSequence(start, end);
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Draws the drawable into a new square bitmap of the icon size, keeping its aspect ratio and
     * centring it. The drawable's own bounds are restored afterwards, since it may be shared.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        synchronized (canvas) {
            final int size = BadgePrefs.DEFAULT.getLargestIconSize(context).getSize();
            int width = size;
            int height = size;
            final int sourceWidth = icon.getIntrinsicWidth();
            final int sourceHeight = icon.getIntrinsicHeight();
            if (sourceWidth > 0 && sourceHeight > 0) {
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            final int left = (size - width) / 2;
            final int top = (size - height) / 2;
            oldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(oldBounds);
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    /**
     * A bitmap already at the icon size is returned as it is; any other is redrawn at that size.
     */
    public static Bitmap resizeIconBitmap(Bitmap icon, Context context) {
        final int size = BadgePrefs.DEFAULT.getLargestIconSize(context).getSize();
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }
}
