package com.qualemex.launcher.util.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

/**
 * Sets a generic glyph (an icon the search provider marks "commonIcon") on a round plate: the
 * plate in one colour and the glyph, keeping only its alpha, in another, at two thirds of the
 * plate's size. This gives such icons the look of the search's own action icons.
 */
public final class PlateTransformation implements Transformation {
    private static final float GLYPH_FRACTION = 0.6666667f;

    private final int plateColor;
    private final int glyphColor;

    public PlateTransformation(final int plateColor, final int glyphColor) {
        this.plateColor = plateColor;
        this.glyphColor = glyphColor;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final int size = Math.max(source.getWidth(), source.getHeight());
        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Paint platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        platePaint.setColor(plateColor);
        final float half = size / 2f;
        canvas.drawCircle(half, half, half, platePaint);

        final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        glyphPaint.setColorFilter(new PorterDuffColorFilter(glyphColor, PorterDuff.Mode.SRC_IN));
        final int glyphSize = Math.round(size * GLYPH_FRACTION);
        final int inset = (size - glyphSize) / 2;
        canvas.drawBitmap(source, null, new Rect(inset, inset, inset + glyphSize, inset + glyphSize), glyphPaint);
        canvas.setBitmap(null);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "plate(" + Integer.toHexString(plateColor) + "," + Integer.toHexString(glyphColor) + ")";
    }
}
