/*
 * Fill spec that wraps a bitmap as a BitmapShader, clamped at the edges in both directions. It
 * also carries a scale and an int id. getSize reads the bitmap's current width on every call.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScaledBitmapFill implements ShaderSpec {
    private final Bitmap bitmap;
    private final float scale;
    private final int alpha;

    public ScaledBitmapFill(Bitmap bitmap, float scale, int alpha) {
        this.bitmap = bitmap;
        this.scale = scale;
        this.alpha = alpha;
    }

    public /* synthetic */ ScaledBitmapFill(Bitmap bitmap, float f, int i, int i2, DefaultConstructorMarker defaultsMarker) {
        // Bit 2 makes the scale default to the bitmap width, and bit 4 sets the id to 0. Callers
        // pass 6, so a 192-pixel-wide bitmap gives scale 192 and id 0.
        this(bitmap, (i2 & 2) != 0 ? bitmap.getWidth() : f, (i2 & 4) != 0 ? 0 : i);
    }

    @Override
    public Shader createShader() {
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getSize() {
        return bitmap.getWidth();
    }

    @Override
    public int getId() {
        return alpha;
    }
}
