/*
 * Drawable that fills a path in a tint colour chosen by the current state. onBoundsChange rescales
 * the source path from the intrinsic size to the bounds and stores the result in scaledPath. draw
 * then only picks a colour and fills that cached path. Until bounds are first set, scaledPath is
 * empty and nothing is drawn.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import kotlin.NotImplementedError;

public final class IconShapeDrawable extends Drawable {
    private final Path path;
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private final Matrix scaleMatrix;
    private Path scaledPath;
    private final Paint paint;

    public ColorStateList tint;

    public IconShapeDrawable(Path path, int width, int height) {
        this.path = path;
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
        // The default tint of -1 is opaque white in every state.
        this.tint = ColorStateList.valueOf(-1);
        this.scaleMatrix = new Matrix();
        this.scaledPath = new Path();
        this.paint = new Paint(5);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Scales each axis independently. For example, a path sized 100×100 in 48×48 bounds is
        // scaled by 0.48 on both axes. An intrinsic size of 0 would make the factor infinite.
        this.scaleMatrix.setScale(
                bounds.width() / (float) intrinsicWidth,
                bounds.height() / (float) intrinsicHeight
        );
        this.path.transform(this.scaleMatrix, this.scaledPath);
    }

    @Override
    public void draw(Canvas canvas) {
        // Looks up the colour for the current state, falling back to the tint's default colour.
        this.paint.setColor(tint.getColorForState(getState(), tint.getDefaultColor()));
        canvas.drawPath(this.scaledPath, this.paint);
    }

    @Override
    public boolean isStateful() {
        return tint.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Reports a change whenever the tint is stateful, so the drawable is redrawn even if the
        // resolved colour is unchanged.
        return tint.isStateful();
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the area outside the path stays transparent.
        return -3;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }
}
