/*
 * Process-wide singleton that builds a ShapeRenderer for each bitmap. All renderers share one
 * circular Path made on first use. It also wraps bitmaps in BitmapIconDrawable.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import java.util.HashMap;

public class ShapeRendererCache {

    protected final CacheKey key = CacheKey.create();
    protected final HashMap<CacheKey, Bitmap> bitmapCache = new HashMap<>();

    private static final Object lock = new Object();
    private static ShapeRendererCache instance;
    private Path shapePath;

    /**
     * A static lock guards creation, so concurrent first calls share one instance.
     */
    public static ShapeRendererCache getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ShapeRendererCache();
            }
            return instance;
        }
    }

    public BitmapIconDrawable wrapBitmap(Bitmap bitmap, ProfileHandle user) {
        return new BitmapIconDrawable(bitmap);
    }

    public ShapeRenderer getRenderer(Bitmap bitmap, Context context) {

        // The path is made once and reused by every later renderer.
        if (shapePath == null) {
            shapePath = createShapePath(context);
        }
        return new ShapeRenderer(bitmap, shapePath, context);
    }

    protected Path createShapePath(Context context) {
        Path path = new Path();
        // Describes a circle that fills a 100 by 100 box, starting at the top (-90 degrees) and
        // sweeping a full 360.
        path.moveTo(50, 0);
        // The four-float addArc exists only from Lollipop on; older versions get the same bounds
        // as a RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            path.addArc(0, 0, 100, 100, -90, 360);
        } else {
            path.addArc(new RectF(0, 0, 100, 100), -90, 360);
        }

        return path;
    }

}
