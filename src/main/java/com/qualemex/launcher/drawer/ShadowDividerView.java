/*
 * Paints a vertical shadow gradient over the view plus a thin divider line along its top edge that
 * thins as the shadow grows stronger. onSizeChanged rebuilds the gradient for the new height,
 * setShadowStrength clamps the strength to 0..1 and invalidates, and draw paints the shadow with
 * alpha scaled by strength and then the divider.
 */
package com.qualemex.launcher.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.launcher.DimenUtils;
import app.launcher.MathUtil;

public class ShadowDividerView extends View {
    private final Paint dividerPaint;
    private final Paint shadowPaint;
    /**
     * When true, divider height is scaled by 1 - 2 × strength, so the line disappears once
     * strength reaches 0.5.
     */
    private boolean shrinkDivider = true;
    private float shadowStrength = 0.0f;

    public ShadowDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.shadowPaint = new Paint();
        this.shadowPaint.setAntiAlias(true);
        this.dividerPaint = new Paint();
        setWillNotDraw(false);
    }

    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from the given color at the top to 0 (transparent) at the bottom; its
        // end point is in pixels, so it must be rebuilt whenever the height changes.
        this.shadowPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, (float) h, 855638016, 0, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.shadowStrength > 0.0f) {
            // Example: strength 0.4 gives alpha round(0.4 × 255) = 102.
            this.shadowPaint.setAlpha(MathUtil.round(this.shadowStrength * 255.0f));
            canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.shadowPaint);
        }
        if (this.dividerPaint.getAlpha() > 0) {
            int bottom = DimenUtils.dpToPx(1);
            // Example: if dpToPx(1) is 3 and strength is 0.25, height = (int)(3 × 0.5) = 1; at
            // strength 0.5 or more the result is 0 or negative and the line is skipped.
            if (this.shrinkDivider) {
                bottom = (int) (((float) bottom) * (1.0f - (this.shadowStrength * 2.0f)));
            }
            if (bottom > 0) {
                // The divider spans the padded width at the very top of the view.
                canvas.drawRect((float) getPaddingLeft(), 0.0f, (float) (getWidth() - getPaddingRight()), (float) bottom, this.dividerPaint);
            }
        }
    }

    public void setShadowStrength(float strength) {
        this.shadowStrength = MathUtil.clamp(strength, 0.0f, 1.0f);
        invalidate();
    }

    public float getShadowStrength() {
        return this.shadowStrength;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Tells the framework it may apply view alpha per draw call instead of through an
        // offscreen layer.
        return false;
    }
}
