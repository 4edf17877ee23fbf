/*
 * Builds, once per instance, a single composite badge bitmap from up to four drawables, and draws
 * it onto a target canvas. canDraw does the building. When declared is set and every drawable
 * passes BadgeUtils.isCircleMask, layoutDrawables tiles them into halves or quadrants of a circle.
 * Otherwise up to three drawables are stacked diagonally on a translucent rounded rectangle, with
 * baseDrawable, if any, beside them on the left. Either path hands its bitmap to a
 * ColorFilterApplier and keeps the result in badgeBitmap, after which canDraw returns true at once
 * and draw only positions it. The circle masks, the paints and the point buffer are static and
 * shared by every instance.
 */
package com.qualemex.notifier.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.List;

import app.launcher.BadgeArt;
import app.launcher.BadgeTarget;
import app.launcher.BadgeUtils;
import app.launcher.ColorFilterApplier;
import app.launcher.DimenUtils;
import app.launcher.MathUtil;

public class MultiDrawableBadgeArt implements BadgeArt {

    /**
     * Circle masks keyed by badge size in pixels, shared by all instances; layoutDrawables adds an
     * entry the first time it meets a size and reuses it afterwards.
     */
    private final static SparseArray<Bitmap> circleCache = new SparseArray<>();
    private final static SparseArray<Bitmap> badgeCache = new SparseArray<>();
    /**
     * Set up in the static block with antialiasing and PorterDuff CLEAR, so whatever it draws
     * erases the destination instead of painting onto it.
     */
    private final static Paint clearPaint = new Paint();
    /**
     * Scratch array that draw passes to target.adjustRadii; one array serves every instance.
     */
    private final static float[] offsetBuffer = new float[2];
    
    /**
     * Filtering, antialiased paint assigned in the static block and used to blit finished bitmaps.
     */
    private static final Paint bitmapPaint;

    /**
     * Holds at most four entries when set by a constructor; MultiIconBadgeArt replaces this list
     * before building.
     */
    protected List<Drawable> drawables = null;
    /**
     * Non-null means building is done, so later canDraw calls return true without rebuilding.
     */
    protected Bitmap badgeBitmap = null;
    protected Drawable baseDrawable = null;

    /**
     * Fill for the rounded rectangle behind the stacked layout: white with alpha 0x80.
     */
    private int backgroundColor = 0x80ffffff;

    /**
     * When true, canDraw tries the circle layout before the stacked one.
     */
    private boolean declared = true;

    public MultiDrawableBadgeArt(Drawable baseDrawable, List<Drawable> drawables) {
        this.baseDrawable = baseDrawable;
        // Longer lists are cut to their first four entries; subList gives a view backed by the
        // caller's list, not a copy. A null list stays null, which makes canDraw return false.
        if (drawables != null && drawables.size() > 4) {
            this.drawables = drawables.subList(0, 4);
        } else {
            this.drawables = drawables;
        }
    }

    /**
     * Same as passing a null base drawable, so the stacked layout has no left-hand base image.
     */
    public MultiDrawableBadgeArt(List<Drawable> drawables) {
        this(null, drawables);
    }

    /**
     * Grows a size by one eighteenth with integer division, e.g. 36 becomes 38 and 18 becomes 19;
     * the circle layout centres a badgeSize-wide image inside this wider bitmap.
     */
    private static int expandSize(int input) {
        return input * 19 / 18;
    }

    /**
     * Renders the circle layout into badgeBitmap. Each drawable is drawn at full badge size, its
     * centre off pixels in from a corner or side, and is clipped to its quadrant or half. Strips
     * at the seams may then be filled with an averaged edge colour, and everything outside the
     * circle is erased. At badgeSize 36: expandedSize is 38, off is round(10.44) = 10, and center
     * is 18.
     */
    private void layoutDrawables(BadgeTarget target) {
        if (this.drawables == null) return;
        final int badgeSize = BadgeUtils.getBadgeSizeFor(target);
        final int expandedSize = expandSize(badgeSize);
        final int off = MathUtil.round(badgeSize * 0.29f);
        final int center = badgeSize / 2;
        Bitmap out = Bitmap.createBitmap(expandedSize, expandedSize, Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas(out);
        // Shifts drawing right by half the extra width, 1 pixel at size 36, so the badge is
        // centred horizontally; each loop pass restores back to this translated state.
        canv.translate((expandedSize - badgeSize) / 2, 0);

        // Scratch tile a tenth of the badge on each side, round(3.6) = 4 at size 36, used to
        // sample the drawable's pixels at a seam corner.
        Bitmap cornerBitmap = Bitmap.createBitmap(
                MathUtil.round(badgeSize * 0.1f),
                MathUtil.round(badgeSize * 0.1f),
                Bitmap.Config.ARGB_8888);
        Canvas cornerCanvas = new Canvas(cornerBitmap);
        int[] cornerPixels = new int[cornerBitmap.getWidth() * cornerBitmap.getHeight()];
        
        // Bound edges that put a badge-sized drawable's centre off pixels from the left/top edge
        // (suffixes 1 and 2) or from the right/bottom edge (3 and 4); at size 36 they are -8, 28,
        // 8 and 44 on either axis.
        final int anchorX_1 = off - center;
        final int anchorX_2 = off + center;
        final int anchorX_3 = -off + center;
        final int anchorX_4 = -off + badgeSize + center;
        final int anchorY_1 = off - center;
        final int anchorY_2 = off + center;
        final int anchorY_3 = -off + center;
        final int anchorY_4 = -off + badgeSize + center;
        
        Paint p = new Paint();

        for (int i = 0; i < this.drawables.size(); ++i) {
            int sc = canv.save();
            Drawable d = this.drawables.get(i);
            Drawable.Callback c = d.getCallback();
            // draw with the callback detached; bounds and callback are restored afterwards
            d.setCallback(null);
            Rect oldBounds = new Rect(d.getBounds());
            // Three or four drawables use quadrants, except that a third of exactly three spans
            // the whole bottom half; one or two drawables use left and right halves.
            if (drawables.size() > 2) {
                if (i == 0) {
                    // At size 36 the bounds are (-8,-8)-(28,28), clipped to the top-left quadrant
                    // (0,0)-(18,18).
                    d.setBounds(anchorX_1, anchorY_1, anchorX_2, anchorY_2);
                    canv.clipRect(0, 0, badgeSize / 2f, badgeSize / 2f);
                    d.draw(canv);
                } else if (i == 1) {
                    d.setBounds(anchorX_3, anchorY_1, anchorX_4, anchorY_2);
                    canv.clipRect(badgeSize / 2f, 0, badgeSize, badgeSize / 2f);
                    d.draw(canv);
                } else if (i == 2 && drawables.size() == 3) {
                    // Full width, with its centre off pixels above the bottom edge, clipped to the
                    // bottom half. Both corner checks run before the real draw, so their fills end
                    // up underneath it.
                    d.setBounds(0, anchorY_3, badgeSize, anchorY_4);
                        canv.clipRect(0, badgeSize / 2f, badgeSize, badgeSize);
                        cornerBitmap.eraseColor(0x0);
                        cornerCanvas.save();
                        // Moving the tile's origin up by half the badge makes it capture the
                        // drawable just below the seam at the left edge, x 0-4 and y 18-22 at size
                        // 36.
                        cornerCanvas.translate(0, -badgeSize / 2f);
                        d.draw(cornerCanvas);
                        cornerCanvas.restore();
                        // A transparent top-left sample pixel means the drawable leaves a gap at
                        // that corner. The tile's fully opaque pixels are then averaged, and a
                        // strip one tile wide and two tiles tall is filled with that colour.
                        if (Color.alpha(cornerBitmap.getPixel(0, 0)) == 0) {
                            cornerBitmap.getPixels(cornerPixels, 0, cornerBitmap.getWidth(),
                                    0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
                            int bgColor = averageColor(cornerPixels);
                            // Zero means no sampled pixel was fully opaque, so nothing is filled.
                            if (bgColor != 0) {
                                p.setColor(bgColor);
                                canv.drawRect(0, badgeSize / 2f,
                                        cornerBitmap.getWidth(), badgeSize / 2f + cornerBitmap.getWidth() * 2,
                                        p);
                            }
                        }
                        cornerBitmap.eraseColor(0x0);
                        cornerCanvas.save();
                        // Mirrors the check at the right edge: the shift (tileWidth - badgeSize,
                        // -badgeSize/2) captures x 32-36 and y 18-22 at size 36, and the top-right
                        // sample pixel decides.
                        cornerCanvas.translate(cornerBitmap.getWidth() - badgeSize, -badgeSize / 2f);
                        d.draw(cornerCanvas);
                        cornerCanvas.restore();
                        if (Color.alpha(cornerBitmap.getPixel(cornerBitmap.getWidth() - 1, 0)) == 0) {
                            cornerBitmap.getPixels(cornerPixels, 0, cornerBitmap.getWidth(),
                                    0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
                            int bgColor = averageColor(cornerPixels);
                            if (bgColor != 0) {
                                p.setColor(bgColor);
                                canv.drawRect(badgeSize - cornerBitmap.getWidth(), badgeSize / 2f,
                                        badgeSize, badgeSize / 2f + cornerBitmap.getWidth() * 2,
                                        p);
                            }
                        }
                        // Drawn last so it covers the seam fills.
                        d.draw(canv);
                } else if (i == 2) {
                    d.setBounds(anchorX_1, anchorY_3, anchorX_2, anchorY_4);
                    canv.clipRect(0, badgeSize / 2f, badgeSize / 2f, badgeSize);
                    d.draw(canv);
                } else if (i == 3) {
                    d.setBounds(anchorX_3, anchorY_3, anchorX_4, anchorY_4);
                    canv.clipRect(badgeSize / 2f, badgeSize / 2f, badgeSize, badgeSize);
                    d.draw(canv);
                }
            } else {
                if (i == 0) {
                    // Left half at size 36: bounds (-8,0)-(28,36) clipped to x 0-18. Its two
                    // checks sample the top and bottom ends of the centre seam.
                    d.setBounds(anchorX_1, 0, anchorX_2, badgeSize);
                    canv.clipRect(0, 0, badgeSize / 2f, badgeSize);

                    cornerBitmap.eraseColor(0x0);
                    cornerCanvas.save();
                    // The tile sees x 14-18 and y 0-4 at size 36, and its top-right pixel, next to
                    // the seam, decides. The fill spans the full width, but the clip keeps it in
                    // the left half.
                    cornerCanvas.translate(cornerBitmap.getWidth() - badgeSize / 2f, 0);
                    d.draw(cornerCanvas);
                    cornerCanvas.restore();
                    if (Color.alpha(cornerBitmap.getPixel(cornerBitmap.getWidth() - 1, 0)) == 0) {
                        cornerBitmap.getPixels(cornerPixels, 0, cornerBitmap.getWidth(),
                                0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
                        int bgColor = averageColor(cornerPixels);
                        if (bgColor != 0) {
                            p.setColor(bgColor);
                            canv.drawRect(0, 0,
                                    badgeSize, cornerBitmap.getWidth(),
                                    p);
                        }
                    }
                    cornerBitmap.eraseColor(0x0);
                    cornerCanvas.save();
                    // Reuses the tile width for the vertical shift, which works because the tile
                    // is square; this captures the bottom end of the seam, x 14-18 and y 32-36 at
                    // size 36.
                    cornerCanvas.translate(cornerBitmap.getWidth() - badgeSize / 2f, (cornerBitmap.getWidth()  -  badgeSize));
                    d.draw(cornerCanvas);
                    cornerCanvas.restore();
                    if (Color.alpha(cornerBitmap.getPixel(cornerBitmap.getWidth() - 1, cornerBitmap.getWidth() - 1)) == 0) {
                        cornerBitmap.getPixels(cornerPixels, 0, cornerBitmap.getWidth(),
                                0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
                        int bgColor = averageColor(cornerPixels);
                        if (bgColor != 0) {
                            p.setColor(bgColor);
                            canv.drawRect(0, badgeSize - cornerBitmap.getWidth(),
                                    badgeSize, badgeSize,
                                    p);
                        }
                    }

                    d.draw(canv);
                } else {
                    // Only index 1 reaches here: bounds (8,0)-(44,36) at size 36, clipped to x
                    // 18-36, with the same top and bottom seam checks mirrored to the tile's left
                    // column.
                    d.setBounds(anchorX_3, 0, anchorX_4, badgeSize);
                    canv.clipRect(badgeSize / 2f, 0, badgeSize, badgeSize);

                    cornerBitmap.eraseColor(0x0);
                    cornerCanvas.save();
                    cornerCanvas.translate(-badgeSize / 2f, 0);
                    d.draw(cornerCanvas);
                    cornerCanvas.restore();
                    if (Color.alpha(cornerBitmap.getPixel(0, 0)) == 0) {
                        cornerBitmap.getPixels(cornerPixels, 0, cornerBitmap.getWidth(),
                                0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
                        int bgColor = averageColor(cornerPixels);
                        if (bgColor != 0) {
                            p.setColor(bgColor);
                            canv.drawRect(0, 0,
                                    badgeSize, cornerBitmap.getWidth(),
                                    p);
                        }
                    }
                    cornerBitmap.eraseColor(0x0);
                    cornerCanvas.save();
                    cornerCanvas.translate(-badgeSize / 2f, (cornerBitmap.getWidth()  -  badgeSize));
                    d.draw(cornerCanvas);
                    cornerCanvas.restore();
                    if (Color.alpha(cornerBitmap.getPixel(0, cornerBitmap.getWidth() - 1)) == 0) {
                        cornerBitmap.getPixels(cornerPixels, 0, cornerBitmap.getWidth(),
                                0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
                        int bgColor = averageColor(cornerPixels);
                        if (bgColor != 0) {
                            p.setColor(bgColor);
                            canv.drawRect(0, badgeSize - cornerBitmap.getWidth(),
                                    badgeSize, badgeSize,
                                    p);
                        }
                    }

                    d.draw(canv);
                }
            }
            // restoreToCount drops this pass's clip but keeps the translate made before the first
            // save.
            d.setBounds(oldBounds);
            d.setCallback(c);
            canv.restoreToCount(sc);
        }
        // The mask is opaque everywhere except a transparent circle filling the badge. Drawing it
        // with the clearing paint erases the composite outside that circle.
        Bitmap circleMask = circleCache.get(badgeSize);
        if (circleMask == null) {
            circleMask = Bitmap.createBitmap(badgeSize, badgeSize, Bitmap.Config.ALPHA_8);
            Canvas mCanvas = new Canvas(circleMask);
            circleMask.eraseColor(0xffffffff);
            mCanvas.drawCircle(badgeSize / 2f, badgeSize / 2f, badgeSize / 2f, clearPaint);
            circleCache.put(badgeSize, circleMask);
        }
        canv.drawBitmap(circleMask, 0, 0, clearPaint);
        // The applier is sized to the expanded bitmap, and its output, not out itself, becomes
        // badgeBitmap.
        ColorFilterApplier creator = new ColorFilterApplier(expandSize(badgeSize));
        this.badgeBitmap = creator.applyTo(out);
    }
    
    /**
     * Builds badgeBitmap on the first successful call and returns true; returns false only when no
     * drawable list was given. An empty list passes the all-circles check vacuously and goes to
     * layoutDrawables.
     */
    @Override
    public boolean canDraw(BadgeTarget target) {
        if (badgeBitmap != null) {
            return true;
        } else if (this.drawables == null) {
            return false;
        }
        boolean willBeCircle = false;
        if (declared) {
            willBeCircle = true;
            for (int i = 0; i < this.drawables.size(); i++) {
                if (!BadgeUtils.isCircleMask(drawables.get(i))) {
                    willBeCircle = false;
                    break;
                }
            }
        }
        if (willBeCircle) {
            layoutDrawables(target);
            return true;
        }
        if (this.drawables == null) return true;
        // Stacked layout: the drawables are first drawn into an S-by-S bitmap, which is then
        // copied onto a larger bitmap over the background.
        final int S = BadgeUtils.getBadgeSizeFor(target);
        final int center = S/2;
        Bitmap out = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas(out);

        // At most three drawables appear in this layout, even when four are held.
        final int num = Math.min(this.drawables.size(), 3);

        // Drawn from last to first, so drawable 0 ends up on top. At S = 100 with three drawables,
        // drawable 0 sits at (2,38) with size 60, drawable 1 at (27,20) with size 53, and drawable
        // 2 at (52,2) with size 46, running from bottom-left to top-right.
        for (int i = num - 1; i >= 0; i--) {
            Drawable d = this.drawables.get(i);
            int left, top;
            float size;
            if (num >= 3) {
                if (i == 0) {
                    left = MathUtil.round(S * (0.02f));
                    top = MathUtil.round(S-S*(0.60F)) - MathUtil.round(S * (0.02f));;
                    size = 0.60f;
                } else if (i == 1) {
                    left = MathUtil.round(S * (0.267f));
                    top = MathUtil.round(S-S*(0.53F)) - MathUtil.round(S * (0.267f));
                    size = 0.53f;
                } else {
                    left = MathUtil.round(S-S*(0.46F)) - MathUtil.round(S * (0.02f));;
                    top = MathUtil.round(S * (0.02f));
                    size = 0.46f;
                }
            } else {
                // One or two drawables: at S = 100, drawable 0 sits at (5,27) with size 68 and
                // drawable 1 at (35,5) with size 60.
                if (i == 0) {
                    left = MathUtil.round(S * (0.05f));
                    top = MathUtil.round(S-S*(0.68F)) - MathUtil.round(S * (0.05f));
                    size = 0.68f;
                } else {
                    left = MathUtil.round(S-S*(0.60F)) - MathUtil.round(S * (0.05f));;
                    top = MathUtil.round(S * (0.05f));
                    size = 0.6f;
                }
            }
            final int sc = canv.save();
            canv.translate(left, top);
            BadgeUtils.drawDrawableInto(canv, d, 0, 0, MathUtil.round(S * size), MathUtil.round(S * size));
            canv.restoreToCount(sc);
        }

        final int pad = DimenUtils.dpToPx(1) + DimenUtils.floatDpToPx(0.5f);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap result;
        // With a base drawable the result is two badges wide plus padding on each side; without
        // one it is the expandSize square, e.g. 38 for S = 36.
        final boolean big = baseDrawable != null;
        if (big) {
            result = Bitmap.createBitmap(
                    S + (big ? S : 0) + pad * 2,
                    S + pad * 2,
                    Bitmap.Config.ARGB_8888
            );
        } else {
            final int expandedSize = expandSize(S);
            result = Bitmap.createBitmap(
                    expandedSize,
                    expandedSize,
                    Bitmap.Config.ARGB_8888
            );
        }
        // Re-targets the same canvas at the result bitmap; Canvas.setBitmap resets the canvas
        // state.
        canv.setBitmap(result);
        // bgStartX is the x of the background's centre. With a base drawable it works out to S +
        // pad + S/2, so the background starts at x = S + pad, right after the base image. For
        // example, S = 100 and pad 3 give a 206 by 106 result and a background from (103,3) to
        // (203,103). Without a base drawable the background is centred, spanning 1 to 37 for S =
        // 36.
        float leftCenter = result.getWidth() / 2;
        float rightCenter = result.getHeight() / 2;
        float bgStartX = big ? center + leftCenter : leftCenter;
        // The base drawable fills the left half.
        if (big) {
            BadgeUtils.drawDrawableInto(canv, baseDrawable, pad, pad, pad + S, pad + S);
        }

        // S-by-S rounded rect with an 8dp radius, behind the stack.
        p.setColor(backgroundColor);
        p.setAntiAlias(true);
        BadgeUtils.drawRoundRect(canv,
                bgStartX - center,
                rightCenter - center,
                bgStartX - center + S,
                rightCenter - center + S,
                DimenUtils.dpToPx(8),
                p
        );
        p.setColor(0xffffffff);

        // Placed at the background's top-left corner, so the S-sized stack fits exactly inside the
        // rounded rectangle.
        canv.drawBitmap(out, bgStartX - center, rightCenter - center, bitmapPaint);

        // The applier is sized from S even when the base drawable has made the result wider.
        ColorFilterApplier creator = new ColorFilterApplier(expandSize(S));
        this.badgeBitmap = creator.applyTo(result);
        
        return true;
    }

    /**
     * Draws the built bitmap centred horizontally on the point that target.adjustRadii returns,
     * with its vertical centre pad pixels below that point; it does nothing until canDraw has
     * built badgeBitmap. radius is half the height, which differs from half the width when a base
     * drawable widened the bitmap.
     */
    @Override
    public void draw(BadgeTarget target, Canvas canvas) {
        if (this.badgeBitmap == null) return;
        int size = this.badgeBitmap.getWidth();
        int radius = this.badgeBitmap.getHeight() / 2;
        final int pad = DimenUtils.dpToPx(1) + DimenUtils.floatDpToPx(0.5f);
        int yOffset = pad;

        float[] radii = target.adjustRadii(offsetBuffer, radius, pad, size);
        int cx = MathUtil.round(radii[0]);
        int cy = MathUtil.round(radii[1]) + yOffset;

        canvas.drawBitmap(
                badgeBitmap,
                cx  - (size / 2),
                cy - radius,
                bitmapPaint
        );
    }
    
    /**
     * Averages red, green and blue over only the fully opaque pixels. For example, opaque reds of
     * 200 and 100 plus one translucent pixel give red 150. Color.rgb sets alpha to 255, so a real
     * average is never 0, and callers read 0 as no opaque sample.
     */
    private static int averageColor(int[] pixels) {
        int r = 0;
        int g = 0;
        int b = 0;
        int count = 0;
        for (int p = 0; p < pixels.length; p++) {
            int color = pixels[p];
            if (Color.alpha(color) == 255) {
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
                count++;
            }
        }
        if (count > 0) {
            return Color.rgb(r / count,
                    g  / count,
                    b / count);
        } else {
            return 0;
        }
    }

    static {
        // clearPaint erases wherever it draws, and bitmapPaint filters bitmaps that are scaled
        // when drawn.
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
