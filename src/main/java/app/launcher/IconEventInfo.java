/*
 * Supplies icon layers for a shape: the given background, a foreground, and no third layer.
 * getBitmap always returns null. When no foreground is supplied, createLayers builds one. If a
 * bitmap is given and clipping is on, the bitmap is drawn clipped to the shape outline into a new
 * bitmap, and that bitmap is wrapped as a ScaledBitmapFill. Otherwise the foreground is a
 * SolidColorFill of 0. The canvas, path, matrix and paint are borrowed from AdaptiveIconRenderer's
 * shared caches.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import kotlin.Triple;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IconEventInfo implements WallpaperSource {
    private final IconShape shape;
    private final ShaderSpec background;
    private final ShaderSpec foreground;
    private final boolean clipToShape;
    private final RenderMode renderMode;

    public IconEventInfo(IconShape shape, ShaderSpec background, ShaderSpec foreground, boolean clipToShape, RenderMode renderMode) {
        this.shape = shape;
        this.background = background;
        this.foreground = foreground;
        this.clipToShape = clipToShape;
        this.renderMode = renderMode;
    }

    public /* synthetic */ IconEventInfo(IconShape shape, ShaderSpec background, ShaderSpec foreground, boolean clipToShape, RenderMode renderMode, int n, DefaultConstructorMarker defaults) {
        // Default-argument constructor. Bit 8 forces clipToShape to false. Bit 16 derives
        // renderMode from the resolved clip flag: WITH_FG when it is true, NORMAL otherwise. For
        // example, n = 24 gives no clipping and NORMAL, while n = 16 with clipToShape true gives
        // WITH_FG.
        this(shape, background, foreground, (n & 8) != 0 ? false : clipToShape, (n & 16) != 0 ? ((n & 8) != 0 ? false : clipToShape) ? RenderMode.WITH_FG : RenderMode.NORMAL : renderMode);
    }

    @Override
    public Bitmap getBitmap(int size) {
        return null;
    }

    @Override
    public Triple<ShaderSpec, ShaderSpec, ShaderSpec> createLayers(Bitmap bitmap, int size) {
        ShaderSpec fg = this.foreground;

        if (fg == null) {
            if (bitmap != null && this.clipToShape) {
                Bitmap canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = (Canvas) AdaptiveIconRenderer.INSTANCE.getCanvasCache().get();
                Path path = AdaptiveIconRenderer.INSTANCE.getPathHolders()[0].obtainPath(); // First path
                Matrix matrix = AdaptiveIconRenderer.INSTANCE.getMatrixCache().get();
                Paint paint = AdaptiveIconRenderer.INSTANCE.getPaintCache().get();

                // Shape path data uses a 0..100 coordinate box, so size / 100 maps it onto the
                // target. For size 200 the scale is 2. The postScale then shrinks the result
                // around the centre by the shape's declared scale times 0.99; for CIRCLE that is
                // 0.91 × 0.99 = 0.9009.
                float scale = size / 100f;
                matrix.setScale(scale, scale);
                matrix.postScale(shape.getDeclaredScale()*0.99f, shape.getDeclaredScale()*0.99f, size / 2f, size / 2f);

                Path shapePath = shape.getPath();
                // The transformed outline is written into the cached path. The lazily parsed shape
                // path stays untouched and can be reused.
                shapePath.transform(matrix, path);

                // Points the shared canvas at the new bitmap. ClipDrawBlock detaches it again
                // after drawing.
                canvas.setBitmap(canvasBitmap);

                CanvasUtils.withSavedCanvas(canvas, new ClipDrawBlock(canvas, path, bitmap, paint));

                // Clears the shared path and matrix so the next user of these caches does not
                // inherit this transform.
                path.reset();
                matrix.reset();

                // Mask 6 makes the scale default to the bitmap's width and the id to 0.
                fg = new ScaledBitmapFill(canvasBitmap, 0f, 0, 6, null);
            } else {
                fg = new SolidColorFill(0);
            }
        }

        return new Triple<>(this.background, fg, null);
    }

    @Override
    public RenderMode getRenderMode() {
        return this.renderMode;
    }
}
