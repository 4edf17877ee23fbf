/*
 * Draws a launcher icon as layers painted through a mask bitmap, and makes those layers shift with
 * the speed of touch movement. The constructor builds one paint for each optional ShaderSpec. It
 * either adopts a given mask or makes an alpha-only copy of the icon. onTouch feeds events into a
 * VelocityTracker, turns the velocities into clamped offsets kept in flingX and flingY, and
 * invalidates the view. onDraw then stacks the fill, foreground, outer and background layers and
 * an optional tint, and places each shader through applyShader using one shared Matrix.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.android.launcher3.Launcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.NoWhenBranchMatchedException;

public final class MaskedIconView extends BaseIconView {
    /**
     * Optional. When set, its shader backs foregroundPaint, and a non-zero id also serves as
     * fillPaint's color.
     */
    private final ShaderSpec foregroundFill;
    private float flingY;
    /**
     * True only when the constructor made the mask itself. In that case onDraw also has
     * AdaptiveIconRenderer draw the icon shape first.
     */
    private final boolean ownsMask;
    private final Paint fillPaint;
    private final ShaderSpec outerFill;
    private final Paint outerPaint;
    private final Bitmap maskBitmap;
    private final RenderMode renderMode;

    // Clamps the velocity to [-1000, 1000] and maps it to an inverted offset scaled by the icon size.
    private final float clampVelocity(float velocityUnit) {
        if (-1000.0F > 1000.0F) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + 1000.0F
                    + " is less than minimum " + -1000.0F + '.');
        }
        float coerced = velocityUnit;
        if (coerced < -1000.0F) {
            coerced = -1000.0F;
        } else if (coerced > 1000.0F) {
            coerced = 1000.0F;
        }
        // Only the smaller side of the bitmap is used. For a 96 by 120 bitmap, 500 px/s gives 500
        // * 96 / -1000 = -48, and 2500 px/s is first clamped to 1000 and gives -96, so the offset
        // never goes past the smaller side in either direction.
        return (coerced * (float) Math.min(getBitmap().getWidth(),
                getBitmap().getHeight())) / -1000.0F;
    }

    /**
     * The base handler runs first. A null event clears the tracker, which brings the computed
     * velocities, and so both offsets, back to zero.
     */
    @Override
    protected void onTouch(int strokePX, int index, MotionEvent event) {
        super.onTouch(strokePX, index, event);
        if (event == null) {
            velocityTracker.clear();
        } else {
            velocityTracker.addMovement(event);
        }
        // Units of 1000 give velocities in pixels per second, the scale the ±1000 bounds in
        // clampVelocity are written for.
        velocityTracker.computeCurrentVelocity(1000);
        flingX = clampVelocity(velocityTracker.getXVelocity());
        flingY = clampVelocity(velocityTracker.getYVelocity());
        // Invalidating makes the next onDraw read the new flingX and flingY.
        invalidate();
    }

    /**
     * Bit 32 of the mask stands for the rect argument. When the bit is set the rect becomes null,
     * so no bounds are mapped; onDraw passes 32 with a null rect for the foreground and background
     * layers.
     */
    static void applyShader$default(MaskedIconView viewRef, Shader shader, float dragItemForm, float exceptionLimit, float dragDeltaY, float translationXList, RectF rectF, int _size, Object id) {
        if ((_size & 32) != 0) {
            rectF = (RectF) null;
        }
        viewRef.applyShader(shader, dragItemForm, exceptionLimit, dragDeltaY, translationXList, rectF);
    }

    /**
     * Places a shader over the bitmap in three steps. It scales so the fill's size spans the
     * bitmap width, zooms about the centre when the size differs from the scale value, and then
     * shifts by the two offsets. A given rect is mapped through the same matrix, so callers can
     * clip to exactly where the shader lands.
     */
    private final void applyShader(Shader shader, float dragItemForm, float exceptionLimit, float dragDeltaY, float translationXList, RectF rectF) {
        // A zero size would divide by zero below, so in that case the shader keeps whatever matrix
        // it had before.
        if (dragItemForm == 0.0F) {
            return;
        }
        int width = getBitmap().getWidth();
        // Example: a bitmap 96 pixels wide with a size of 48 gives a factor of 2 on both axes.
        float f = width / dragItemForm;
        // Reset first because one matrix serves every layer and every frame; without the reset,
        // transforms would pile up.
        shaderMatrix.reset();
        shaderMatrix.setScale(f, f);
        if (dragItemForm != exceptionLimit) {
            // For a size of 48 and a scale of 40 this adds a 1.2 zoom about (48, 48) on a 96-pixel
            // bitmap. The width is used for both coordinates of that centre.
            float f2 = dragItemForm / exceptionLimit;
            float f3 = 2;
            shaderMatrix.postScale(f2, f2, width / f3, width / f3);
        }
        // The offsets are added after scaling, so they stay in bitmap pixels and are not scaled.
        shaderMatrix.postTranslate(dragDeltaY - 0.0F, translationXList - 0.0F);
        shader.setLocalMatrix(shaderMatrix);
        if (rectF != null) {
            shaderMatrix.mapRect(rectF);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawn = true;
        if (ownsMask) {
            AdaptiveIconRenderer.INSTANCE.drawIcon(canvas, LauncherPrefs.getInstance().adaptiveIconShape.get());
        }
        // The plain fill goes under everything in NONE mode, or whenever the foreground fill has a
        // non-zero id, which the constructor has set as fillPaint's color.
        if (renderMode == RenderMode.NONE || (foregroundFill != null && foregroundFill.getId() != 0)) {
            canvas.drawBitmap(maskBitmap, 0.0F, 0.0F, fillPaint);
        }
        // These are the WITH_FG offsets, and the outer layer uses them too. With flingX at -48
        // this gives -48 * 0.12 = -5.76 pixels.
        float shaderFlingX = flingX * withFgScale;
        float shaderFlingY = flingY * withFgScale;
        Shader shader = this.foregroundPaint.getShader();
        // foregroundPaint only ever gets a shader from foregroundFill in the constructor, so
        // foregroundFill is non-null inside this branch.
        if (shader != null) {
            float dx;
            float dy;
            switch (this.renderMode) {
                case NONE:
                {
                    // NONE keeps the foreground still.
                    dx = 0.0f;
                    dy = 0.0f;
                    break;
                }
                case WITH_FG:
                {
                    dx = shaderFlingX;
                    dy = shaderFlingY;
                    break;
                }
                case NORMAL:
                {
                    // NORMAL moves less than WITH_FG: -48 * 0.08 = -3.84 pixels.
                    dx = flingX * normalScale;
                    dy = flingY * normalScale;
                    break;
                }
                default:
                {
                    // Reached only for a RenderMode value not listed above.
                    throw new NoWhenBranchMatchedException();
                }
            }
            Paint getForegroundPaint = this.foregroundPaint;
            ShaderSpec getForegroundFill = this.foregroundFill;
            float size = getForegroundFill.getSize();
            float getOffset = getForegroundFill.getScale();
            applyShader$default(this, getForegroundPaint.getShader(), size, getOffset, dx, dy, null, 32, null);
            // The foreground is painted through the mask bitmap, so its shader shows only where
            // the mask has alpha.
            canvas.drawBitmap(maskBitmap, 0.0F, 0.0F, foregroundPaint);
        }
        final ShaderSpec localIconFill = outerFill;
        if (localIconFill != null) {
            float size = localIconFill.getSize();
            // The bounds start as the fill's own size-by-size square. applyShader maps them into
            // bitmap space, so the clip below matches where the outer shader sits.
            final RectF bounds = new RectF(0.0F, 0.0F, size, size);
            applyShader(outerPaint.getShader(), size, localIconFill.getScale(), shaderFlingX, shaderFlingY, bounds);
            // Clips to the mapped bounds and then draws the mask with outerPaint, inside
            // CanvasUtils.withSavedCanvas.
            class OuterClipAction extends Lambda implements Function0 {
                OuterClipAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    canvas.clipRect(bounds);
                    canvas.drawBitmap(MaskedIconView.getMaskBitmap(MaskedIconView.this), 0.0F, 0.0F, getOuterPaint(MaskedIconView.this));
                    return Unit.INSTANCE;
                }
            }
            CanvasUtils.withSavedCanvas(canvas, new OuterClipAction());
        }
        final ShaderSpec localIconFill2 = backgroundFill;
        if (localIconFill2 != null) {
            float size = localIconFill2.getSize();
            // The background gets zero offsets, so it stays fixed while the foreground and outer
            // layers follow the fling.
            applyShader$default(this, backgroundPaint.getShader(), size, localIconFill2.getScale(), 0.0F, 0.0F, null, 32, null);
            // Draws the mask with backgroundPaint with no clip, also inside
            // CanvasUtils.withSavedCanvas.
            class BackgroundDrawAction extends Lambda implements Function0 {
                BackgroundDrawAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    canvas.drawBitmap(MaskedIconView.getMaskBitmap(MaskedIconView.this), 0.0F, 0.0F, getBackgroundPaint(MaskedIconView.this));
                    return Unit.INSTANCE;
                }
            }

            CanvasUtils.withSavedCanvas(canvas, new BackgroundDrawAction());
        }
        // A tintColor of zero means no tint pass.
        if (tintColor != 0) {
            int prevColor = fillPaint.getColor();
            fillPaint.setColor(tintColor);
            canvas.drawBitmap(maskBitmap, 0.0F, 0.0F, fillPaint);
            // The color is put back because the next frame's fill pass relies on the color set in
            // the constructor.
            fillPaint.setColor(prevColor);
        }
    }

    /**
     * The three ShaderSpec arguments become the foreground, outer and background fills, and each
     * may be null. A null maskBitmap makes the view build and own an alpha-only mask from the
     * icon.
     */
    public MaskedIconView(Launcher launcher, ShaderSpec iconFill, ShaderSpec iconFill2, ShaderSpec iconFill3,
                          RenderMode renderMode, Bitmap icon, int badgeColor, int ambientColor,
                          float shadowOffsetPx, Bitmap maskBitmap) {
        super(launcher, icon, badgeColor, ambientColor, shadowOffsetPx);
        Paint paint;
        this.foregroundFill = iconFill;
        this.outerFill = iconFill2;
        this.backgroundFill = iconFill3;
        this.renderMode = renderMode;
        // Paint flag 7 combines anti-aliasing, bitmap filtering and dithering. A color of -1 is
        // opaque white.
        this.fillPaint = new Paint(7);
        this.fillPaint.setColor(-1);

        Paint paint2 = new Paint(7);
        ShaderSpec foregroundFill = this.foregroundFill;
        Shader shader;
        if (foregroundFill != null) {
            shader = foregroundFill.createShader();
        } else {
            shader = null;
        }
        paint2.setShader(shader);
        // foregroundPaint always exists but carries a shader only when a foreground fill was
        // given, which is exactly what onDraw checks.
        foregroundPaint = paint2;
        this.outerPaint = new Paint(7);
        Paint p1 = this.outerPaint;
        ShaderSpec iconFill4 = this.outerFill;
        if (iconFill4 != null) {
            paint = p1;
            paint.setShader(iconFill4.createShader());
        }
        this.backgroundPaint = new Paint(7);
        Paint p2 = this.backgroundPaint;
        ShaderSpec iconFill5 = this.backgroundFill;
        if (iconFill5 != null) {
            p2.setShader(iconFill5.createShader());
        }
        this.shaderMatrix = new Matrix();
        if (maskBitmap != null) {
            this.maskBitmap = maskBitmap;
            this.ownsMask = false;
        } else {
            this.ownsMask = true;
            // ALPHA_8 keeps only alpha, so drawing the icon into it with the opaque white paint
            // copies the icon's silhouette and its own transparency.
            Bitmap createBitmap = Bitmap.createBitmap(this.getBitmap().getWidth(),
                    this.getBitmap().getHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(createBitmap);
            canvas.drawBitmap(this.getBitmap(), 0.0F, 0.0F, this.fillPaint);
            canvas.setBitmap(null);
            this.maskBitmap = createBitmap;
        }

        // This runs after the mask is made, so the mask was drawn at full alpha rather than with
        // the fill color's alpha.
        if (this.foregroundFill != null && this.foregroundFill.getId() != 0) {
            this.fillPaint.setColor(this.foregroundFill.getId());
        }

        // Each view has one tracker, fed in onTouch.
        this.velocityTracker = VelocityTracker.obtain();

        this.innerSize = 72;
        this.outerSize = 108;
        // Sizes of 72 and 108 give an outer scale of 108 / 72 = 1.5 and an inner inset of (108 -
        // 72) / 2 / 108 = 18 / 108, about 0.167 of the outer size.
        this.outerScale = ((float) outerSize) / innerSize;
        this.innerInset = ((outerSize - innerSize) / 2.0F) / outerSize;
        // These multiply the fling offsets in onDraw: 0.08 for NORMAL, and 0.12 for WITH_FG and
        // the outer layer.
        this.normalScale = 0.08F;
        this.withFgScale = 0.12F;
    }
    /**
     * These static accessors let the local drawing classes inside onDraw reach the private paints
     * and the mask.
     */
    public static final Paint getOuterPaint(MaskedIconView maskedIconView) {
        return maskedIconView.outerPaint;
    }

    public static final Bitmap getMaskBitmap(MaskedIconView maskedIconView) {
        return maskedIconView.maskBitmap;
    }

    public static final Paint getBackgroundPaint(MaskedIconView maskedIconView) {
        return maskedIconView.backgroundPaint;
    }

    private final VelocityTracker velocityTracker;
    /**
     * Latest horizontal offset from clampVelocity, paired with flingY for the vertical one. Both
     * start at zero and change only in onTouch.
     */
    private float flingX;
    private final Paint foregroundPaint;
    private final Paint backgroundPaint;
    private final ShaderSpec backgroundFill;
    private final float outerScale;
    private final float normalScale;
    /**
     * A single matrix reused by applyShader for every layer. Each call resets it before building a
     * new transform.
     */
    private final Matrix shaderMatrix;
    private final float withFgScale;
    private final int innerSize;
    private final int outerSize;
    private final float innerInset;
}
