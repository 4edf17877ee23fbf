/*
 * Paints a filled circle whose radius moves between a start and an end value over an animation,
 * and can narrow the canvas clip for drawing that follows. The circle is clipped to a rectangle
 * inset from the host view. createRevealAnimator stores the center and radii and drives scale from
 * 0 to 1; each change invalidates the view. draw paints the circle for the current scale and
 * returns a save count when it leaves a clip pushed on the canvas. shouldDraw tells a caller
 * whether to draw during the reveal. setColor and setAlpha share one Paint.
 */
package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

public class CircularRevealHelper {
    /**
     * True only when the JELLY_BEAN_MR2 flag is set and the manufacturer is neither of the two
     * names tested; it enables the corner cut-outs and the union-built clip in draw.
     */
    private static final boolean useDifferenceClip = BuildVersionFlags.isJellyBeanMr2
            && !"samsung".equals(Build.MANUFACTURER)
            && !"huawei".equals(Build.MANUFACTURER);

    // Scale of reveal. 0 is start, 1 is end.
    private float scale = 1f;
    private View view;
    private Rect bounds = new Rect();
    /**
     * The center and radii keep sentinel values until createRevealAnimator sets them; with both
     * radii at -1 isRevealing is false, so draw does nothing before an animator exists.
     */
    private int centerX = Integer.MIN_VALUE;
    private int centerY = Integer.MIN_VALUE;
    private float startRadius = -1f;
    private float endRadius = -1f;
    private final Paint paint;
    private int color;
    /**
     * Side length of the square cut from each corner of the clip rectangle in draw.
     */
    private int strokeWidth;
    private float alpha = 1f;
    /**
     * When set, draw leaves the square inscribed in the circle as the clip, and shouldDraw returns
     * true even mid-reveal.
     */
    private boolean alwaysClip = false;

    public CircularRevealHelper(View view, int color, int strokeWidth, int left, int top, int right, int bottom) {
        this.view = view;
        this.color = color;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.color);
        this.strokeWidth = strokeWidth;
        // Holds insets, not a rectangle: draw subtracts right and bottom from the view size, so
        // insets of 8 on a 100x60 view clip to (8,8)-(92,52).
        this.bounds.set(left, top, right, bottom);
    }

    public void setBounds(int left, int top, int right, int bottom){
        this.bounds.set(left, top, right, bottom);
    }

    public void setAlwaysClip(boolean alwaysClip) {
        this.alwaysClip = alwaysClip;
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }

    public void setAlpha(float alpha) {
        // Scales the color's own alpha, e.g. color alpha 200 with 0.5 gives 100; setColor replaces
        // the paint alpha with the color's, so call this after setColor.
        this.paint.setAlpha(MathUtil.round(Color.alpha(color) * alpha));
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Invalidating makes the next frame draw at the new scale.
        view.invalidate();
    }

    public ValueAnimator createRevealAnimator(final int centerX, final int centerY,
                                              float startRadius, float endRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        ValueAnimator anim = AnimatorFactory.ofFloat(view, new float[]{0F, 1F});
        anim.addUpdateListener(new ProgressAnimator() {
            @Override
            public void onProgress(float expandFraction, float revealFraction) {
                setScale(revealFraction);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins scale at 1 so the final radius is exactly endRadius; for a growing reveal
                // this also ends isRevealing.
                setScale(1f);
            }
        });
        return anim;
    }

    public boolean shouldDraw(Canvas canvas) {
        // The canvas argument is not used.
        return alwaysClip || !isRevealing();
    }

    private boolean isRevealing() {
        // A growing reveal runs while scale < 1, a shrinking one while scale > 0; equal radii
        // never reveal.
        return (startRadius < endRadius && scale < 1) || (endRadius < startRadius && 0 < scale);
    }

    public int draw(Canvas canvas) {
        int saveCount = -1;
        if (isRevealing()) {
            float cx = this.centerX;
            float cy = this.centerY;
            // Linear blend, e.g. start 0, end 200, scale 0.25 gives 50.
            float radius = startRadius * (1 - scale) + endRadius * scale;
            // Below 0.05 nothing is drawn and no save is made, so -1 is returned.
            if (radius < 0.05) {
                return saveCount;
            }
            Paint paint = this.paint;

            // The circle's clips are undone by restoreToCount below, so they do not mix with the
            // clip draw hands back.
            int saveFlag = canvas.save();
            int lt = this.bounds.left;
            int tp = this.bounds.top;
            int rt = view.getWidth() - this.bounds.right;
            int bm = view.getHeight() - this.bounds.bottom;
            int w = this.strokeWidth;
            canvas.clipRect(lt, tp, rt, bm);

            if (useDifferenceClip) {
                // Cuts a w by w square out of each corner so the circle leaves the corners
                // unpainted.
                canvas.clipRect(lt, tp, lt + w, tp + w, Region.Op.DIFFERENCE);
                canvas.clipRect(rt - w, tp, rt, tp + w, Region.Op.DIFFERENCE);
                canvas.clipRect(rt - w, bm - w, rt, bm, Region.Op.DIFFERENCE);
                canvas.clipRect(lt, bm - w, lt + w, bm, Region.Op.DIFFERENCE);
            }
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.restoreToCount(saveFlag);

            if (alwaysClip && radius > 1) {
                // sqrt(2r²)/2 is r/√2, half the side of the square inscribed in the circle; r =
                // 100 gives about 70.7, a square about 141 wide.
                float rectRadius = (float) Math.sqrt(2 * radius * radius) / 2;
                if (rectRadius > 0) {
                    // This save stays open; the caller restores to the returned count.
                    saveCount = canvas.save(Canvas.CLIP_SAVE_FLAG);
                    canvas.clipRect(cx - rectRadius, cy - rectRadius,
                            cx + rectRadius, cy + rectRadius);
                }
            } else if (useDifferenceClip) {
                saveCount = canvas.save(Canvas.CLIP_SAVE_FLAG);
                // Starts from an empty clip and unions strips where the circle passes the inset
                // rectangle, so later drawing lands only outside it.
                canvas.clipRect(0, 0, 0, 0);
                boolean tl = false, tr = false, br = false, bl = false;
                int overflow;
                // Example: tp 8, cy 20, r 30 gives overflow 18; the chord half-width at tp is
                // sqrt(900-144) ≈ 27.5, so the strip spans cx±27.5 from y -10 to 8.
                overflow = MathUtil.round(tp - (cy - radius));
                if (overflow > 0) {
                    float x = (float) Math.sqrt(MathUtil.square(radius) - MathUtil.square(tp - cy));
                    int x1 = MathUtil.round(cx - x);
                    int x2 = MathUtil.round(cx + x);
                    canvas.clipRect(x1, tp - overflow, x2, tp, Region.Op.UNION);
                    // The corner flags record whether the chord reaches a corner square, so that
                    // square can be put back below.
                    tl = x1 < lt + w;
                    tr = x2 > rt - w;
                }
                overflow = MathUtil.round((cy + radius) - bm);
                if (overflow > 0) {
                    float x = (float) Math.sqrt(MathUtil.square(radius) - MathUtil.square(bm - cy));
                    int x1 = MathUtil.round(cx - x);
                    int x2 = MathUtil.round(cx + x);
                    canvas.clipRect(x1, bm, x2, bm + overflow, Region.Op.UNION);
                    bl = x1 < lt + w;
                    br = x2 > rt - w;
                }
                overflow = MathUtil.round(lt - (cx - radius));
                if (overflow > 0) {
                    float y = (float) Math.sqrt(MathUtil.square(radius) - MathUtil.square(lt - cx));
                    int y1 = MathUtil.round(cy - y);
                    int y2 = MathUtil.round(cy + y);
                    canvas.clipRect(lt - overflow, y1, lt, y2, Region.Op.UNION);
                    tl |= y1 < tp + w;
                    bl |= y2 > bm - w;
                }
                overflow = MathUtil.round((cx + radius) - rt);
                if (overflow > 0) {
                    float y = (float) Math.sqrt(MathUtil.square(radius) - MathUtil.square(rt - cx));
                    int y1 = MathUtil.round(cy - y);
                    int y2 = MathUtil.round(cy + y);
                    canvas.clipRect(rt, y1, rt + overflow, y2, Region.Op.UNION);
                    tr |= y1 < tp + w;
                    br |= y2 > bm - w;
                }
                // Corner squares were cut from the circle, so they are added to the clip only
                // where a strip reached them.
                if (tl) {
                    canvas.clipRect(lt, tp, lt + w, tp + w, Region.Op.UNION);
                }
                if (tr) {
                    canvas.clipRect(rt - w, tp, rt, tp + w, Region.Op.UNION);
                }
                if (br) {
                    canvas.clipRect(rt - w, bm - w, rt, bm, Region.Op.UNION);
                }
                if (bl) {
                    canvas.clipRect(lt, bm - w, lt + w, bm, Region.Op.UNION);
                }
            }
        } else {
            // not revealing: nothing was drawn or clipped
            saveCount = 0;
        }
        // Returns -1 when no clip was left pushed, 0 when not revealing, and otherwise the save
        // count to restore.
        return saveCount;
    }
}
