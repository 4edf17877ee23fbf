package app.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The dock background: a shape filled with a colour or an image. A plain colour carries its
 * transparency inside the colour value, while an image takes it from the drawable's alpha, which is
 * why setAlpha leaves colour fills alone. The area under the navigation bar is covered only when
 * asked for and never for the platform shape.
 */
public class ShapeStyle extends Drawable {

    public enum Shape {
        /** A plain band over the dock, the way the system launcher draws it. */
        PLATFORM,
        RECT,
        ROUNDRECT,
        /** The top edge bows upward to its highest point in the middle. */
        ARC
    }

    /**
     * How an image fills the shape: tiled, scaled to cover it, or tiled with every other copy
     * mirrored so the seams match.
     */
    public enum FillMode {
        REPEAT,
        FILL,
        MIRROR
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF area = new RectF();
    private final Matrix matrix = new Matrix();
    private final float cornerRadius;
    private final float sideMargin;
    private final float arcDepth;

    private Shape shape = Shape.PLATFORM;
    private FillMode fillMode = FillMode.REPEAT;
    private Bitmap bitmap;
    private int color;
    private int alpha = 255;
    private int bottomInset;
    private boolean drawBehindNavBar;

    public ShapeStyle(Resources res) {
        final float density = res.getDisplayMetrics().density;
        cornerRadius = 12 * density;
        sideMargin = 8 * density;
        arcDepth = 24 * density;
    }

    public boolean usesBitmap() {
        return bitmap != null;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * A null bitmap goes back to the plain colour fill.
     */
    public void setBitmap(Bitmap bitmap, FillMode fillMode) {
        this.bitmap = bitmap;
        this.fillMode = fillMode;
        invalidateSelf();
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        invalidateSelf();
    }

    /**
     * @param bottomInset  where the dock ends, in pixels from the top of the bounds; the rest down
     *                     to the bottom lies under the navigation bar. 0 means the dock fills the
     *                     bounds, for a preview with no navigation bar below it.
     */
    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
        invalidateSelf();
    }

    public void setDrawBehindNavBar(boolean drawBehindNavBar) {
        this.drawBehindNavBar = drawBehindNavBar;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final float bottom = bottomInset > 0 && (!drawBehindNavBar || shape == Shape.PLATFORM)
                ? bounds.top + bottomInset : bounds.bottom;
        area.set(bounds.left, bounds.top, bounds.right, bottom);
        if (shape == Shape.ROUNDRECT) {
            area.inset(sideMargin, 0);
        }

        if (bitmap != null) {
            paint.setShader(createShader());
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
        } else {
            paint.setShader(null);
            paint.setColor(color);
        }

        switch (shape) {
            case ROUNDRECT:
                canvas.drawRoundRect(area, cornerRadius, cornerRadius, paint);
                break;
            case ARC:
                final float depth = Math.min(arcDepth, area.height() / 3);
                path.reset();
                path.moveTo(area.left, area.top + depth);
                // The control point sits as far above the top as the sides sit below it, so the
                // curve peaks at the top edge in the middle.
                path.quadTo(area.centerX(), area.top - depth, area.right, area.top + depth);
                path.lineTo(area.right, area.bottom);
                path.lineTo(area.left, area.bottom);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case PLATFORM:
            case RECT:
            default:
                canvas.drawRect(area, paint);
                break;
        }
    }

    /**
     * Tiles start at the top left of the shape; a filling image is scaled to cover the shape and
     * centred, cutting off what sticks out.
     */
    private Shader createShader() {
        final BitmapShader shader;
        matrix.reset();
        if (fillMode == FillMode.FILL) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(area.centerX() - bitmap.getWidth() * scale / 2,
                    area.centerY() - bitmap.getHeight() * scale / 2);
        } else {
            final Shader.TileMode mode = fillMode == FillMode.MIRROR ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT;
            shader = new BitmapShader(bitmap, mode, mode);
            matrix.setTranslate(area.left, area.top);
        }
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * Applies to image fills only; a colour fill carries its own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
