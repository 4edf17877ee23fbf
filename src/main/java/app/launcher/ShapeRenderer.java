/*
 * Cuts an icon bitmap to a shape and draws it as a drawable. Each bounds change scales the shape
 * path into the bounds and maps the bitmap onto the same box, so the image fills the shape
 * exactly. Drawing then fills the scaled path with a bitmap-shaded paint.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws an icon bitmap cut to an icon shape. The shape path is laid out in a 100 by 100 box (see
 * ShapeRendererCache.createShapePath) and is scaled to the bounds, so one path serves every size.
 */
public class ShapeRenderer extends Drawable {
    private final Bitmap bitmap;
    private final Path shapePath;
    /**
     * Empty until the first onBoundsChange, so a draw before bounds are set paints nothing.
     */
    private final Path scaledPath = new Path();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;

    public ShapeRenderer(final Bitmap bitmap, final Path shapePath, final Context context) {
        this.bitmap = bitmap;
        this.shapePath = shapePath;
        // CLAMP stretches edge pixels past the bitmap instead of tiling it.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // For bounds 48 by 48 at (10, 20), the scale is 0.48, so the path point (100, 100) lands
        // at (58, 68).
        matrix.setScale(bounds.width() / 100f, bounds.height() / 100f);
        matrix.postTranslate(bounds.left, bounds.top);
        shapePath.transform(matrix, scaledPath);

        final Matrix shaderMatrix = new Matrix();
        // The bitmap is stretched to the bounds on its own; a 96 px bitmap in 48 px bounds gets
        // scale 0.5. It shares the path's translation so the image stays aligned with the shape.
        shaderMatrix.setScale(bounds.width() / (float) bitmap.getWidth(),
                bounds.height() / (float) bitmap.getHeight());
        shaderMatrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawPath(scaledPath, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the shape stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
