package app.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The previews of the widget drawer, drawn to fit the drawer's preview width. A widget is drawn
 * once: its preview is kept in memory while a cell shows it and as a PNG in
 * WidgetPreviewCache.getWidgetPreviewDir, which theme changes wipe. Bitmaps that cells give back
 * are reused for the next preview of the same size. Cells load previews on background threads.
 */
public class PreviewCache {
    private final Context context;
    private final int previewWidth;
    private final HashMap<String, Bitmap> shown = new HashMap<>();
    private final ArrayList<Bitmap> unused = new ArrayList<>();
    private final HashMap<Bitmap, Integer> holders = new HashMap<>();

    public PreviewCache(Context context, int previewWidth) {
        this.context = context.getApplicationContext();
        this.previewWidth = previewWidth;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    /** The preview if it is in memory now, else null. */
    public synchronized Bitmap getCachedPreview(HomeWidgetProvider widget) {
        final Bitmap bitmap = shown.get(getKey(widget));
        if (bitmap != null) {
            hold(bitmap);
        }
        return bitmap;
    }

    /** Counts one more cell that shows the bitmap. Called while holding this. */
    private void hold(Bitmap bitmap) {
        final Integer count = holders.get(bitmap);
        holders.put(bitmap, count == null ? 1 : count + 1);
    }

    /** The preview from memory, from the saved file, or drawn now. */
    public Bitmap loadPreviewBitmap(HomeWidgetProvider widget) {
        final Bitmap cached = getCachedPreview(widget);
        if (cached != null) {
            return cached;
        }
        final File file = getFile(widget);
        if (file.exists()) {
            final Bitmap saved = BitmapFactory.decodeFile(file.getPath());
            if (saved != null) {
                synchronized (this) {
                    shown.put(getKey(widget), saved);
                    hold(saved);
                }
                return saved;
            }
        }
        return generatePreview(widget);
    }

    /**
     * Draws the widget's preview image, or its icon when the widget has none (a shortcut always
     * shows its icon), scaled down to the preview width, and saves it.
     */
    public Bitmap generatePreview(HomeWidgetProvider widget) {
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        Drawable drawable = null;
        if (widget.widgetInfo != null && widget.widgetInfo.isCustomWidget) {
            // The launcher's own widgets have no provider of the system: their preview is of the
            // launcher's own resources.
            drawable = context.getResources().getDrawableForDensity(widget.widgetInfo.previewImage, density, null);
        } else if (widget.widgetInfo != null) {
            drawable = widget.widgetInfo.loadPreviewImage(context, density);
            if (drawable == null) {
                drawable = widget.widgetInfo.loadIcon(context, density);
            }
        } else {
            try {
                drawable = context.getPackageManager().getActivityIcon(widget.component);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }
        }
        if (drawable == null) {
            return null;
        }
        final int width = Math.max(1, drawable.getIntrinsicWidth());
        final int height = Math.max(1, drawable.getIntrinsicHeight());
        final float scale = Math.min(1f, previewWidth / (float) width);
        final int w = Math.max(1, Math.round(width * scale));
        final int h = Math.max(1, Math.round(height * scale));
        final Bitmap bitmap = obtainBitmap(w, h);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        save(widget, bitmap);
        synchronized (this) {
            shown.put(getKey(widget), bitmap);
            hold(bitmap);
        }
        return bitmap;
    }

    /** A cell no longer shows the widget's preview: its bitmap may be drawn over. */
    public synchronized void recycleBitmap(HomeWidgetProvider widget, Bitmap bitmap) {
        final Integer count = holders.get(bitmap);
        if (count != null && count > 1) {
            holders.put(bitmap, count - 1);
            return;
        }
        holders.remove(bitmap);
        if (shown.get(getKey(widget)) == bitmap) {
            shown.remove(getKey(widget));
        }
        if (bitmap.isMutable() && !unused.contains(bitmap)) {
            unused.add(bitmap);
        }
    }

    /** A given-back bitmap of the size, erased, or a new one. */
    private synchronized Bitmap obtainBitmap(int width, int height) {
        for (int i = 0; i < unused.size(); i++) {
            final Bitmap bitmap = unused.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                unused.remove(i);
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private void save(HomeWidgetProvider widget, Bitmap bitmap) {
        final File file = getFile(widget);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /** The provider and its user: one widget may be offered in several profiles. */
    private static String getKey(HomeWidgetProvider widget) {
        return widget.component.flattenToShortString() + "@" + widget.user.hashCode();
    }

    /** Saved per preview width, so a new grid draws its previews anew. */
    private File getFile(HomeWidgetProvider widget) {
        return new File(WidgetPreviewCache.getWidgetPreviewDir(context),
                getKey(widget).replace('/', '_') + "_" + previewWidth + ".png");
    }
}
