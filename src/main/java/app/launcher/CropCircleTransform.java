/*
 * Crops a bitmap to its largest centred square, paints a circle of it into a new ARGB_8888 bitmap
 * and recycles the input. Canvas, Paint and Matrix come from per-thread pools, so threads never
 * share them.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public final class CropCircleTransform
implements BitmapTransformation {
    private final ThreadLocal<Canvas> canvasPool;
    /**
     * Fraction of half the square's side used as the circle radius; 1.0 fills the square.
     */
    private final float radius;
    private final ThreadLocal<Matrix> matrixPool;
    private final ThreadLocal<Paint> paintPool;

    public CropCircleTransform(float radius) {
        this.radius = radius;
        this.canvasPool = new CanvasLocal();
        this.paintPool = new PaintLocal();
        this.matrixPool = new MatrixLocal();
    }

    public CropCircleTransform() {
        this(1.0f);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 200 x 100 input gives side 100 and x = 50, so the shader shifts left by 50 to centre
        // the crop.
        float x = (float)((bitmap.getWidth() - side) / 2);
        float y = (float)((bitmap.getHeight() - side) / 2);
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = this.canvasPool.get();
        canvas.setBitmap(b);
        Paint paint = this.paintPool.get();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if(x != 0.0f || y != 0.0f) {
            Matrix matrix = this.matrixPool.get();
            matrix.setTranslate(-(x), -(y));
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(((Shader)shader));
        paint.setAntiAlias(true);
        float r = ((float)side) / 2f;
        canvas.drawCircle(r, r, r * this.radius, paint);
        // Detaching stops the pooled canvas from holding the output, and the recycled input must
        // not be used afterwards.
        canvas.setBitmap(null);
        bitmap.recycle();
        return b;
    }

    @Override
    public String getId() {
        return "CropCircleTransform";
    }

}
