/*
 * Paints a click shadow by drawing a bitmap with a filtering black paint, using blur and vertical
 * shift sizes that are read from dimension resources when the view is built.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ClickShadowView extends View {
    private Bitmap shadowBitmap;
    private final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float blurSize;
    private final float shiftY;


    public ClickShadowView(Context context) {
        super(context);
        shadowPaint.setColor(0xff000000);
        blurSize = getResources().getDimension(R.dimen.blur_size_click_shadow);
        shiftY = getResources().getDimension(R.dimen.click_shadow_high_shift);
    }

    /**
     * Margin the shadow needs around its source: three blur radii, truncated to whole pixels; a
     * 4.5px blur gives 13.5, returned as 13.
     */
    public int getExtraSize() {
        return (int) (3f * blurSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap is set; the bitmap is drawn twice, faintly in place at
        // alpha 30 and then shifted down by shiftY at alpha 60, so the lower copy reads darker.
        if (shadowBitmap != null) {
            shadowPaint.setAlpha(30);
            canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
            shadowPaint.setAlpha(60);
            canvas.drawBitmap(shadowBitmap, 0, shiftY, shadowPaint);
        }
    }

}
