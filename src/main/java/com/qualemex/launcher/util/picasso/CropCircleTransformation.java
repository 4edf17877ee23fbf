package com.qualemex.launcher.util.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Cuts a loaded picture (a contact photo in the drawer search) to a centred circle whose
 * diameter is a fraction of the picture's shorter edge, on a transparent square.
 */
public final class CropCircleTransformation implements Transformation {
    private final float diameterFraction;

    public CropCircleTransformation(final float diameterFraction) {
        this.diameterFraction = diameterFraction;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final int size = Math.min(source.getWidth(), source.getHeight());
        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centres the source's middle square under the circle.
        final Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        final float half = size / 2f;
        canvas.drawCircle(half, half, half * diameterFraction, paint);
        canvas.setBitmap(null);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "cropCircle(" + diameterFraction + ")";
    }
}
