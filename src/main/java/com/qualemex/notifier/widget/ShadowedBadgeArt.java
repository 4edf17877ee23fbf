/*
 * Turns one drawable into a square badge bitmap and draws a shadowed copy of it onto a target.
 * createBadge renders the drawable into a top-centred icon area. For drawables other than
 * ShapeDrawable, it then either switches to DrawableBadgeArt when the lowest visible pixel of the
 * centre column is faint, or erases everything outside a rounded rectangle. canDraw turns that
 * source into shadowBitmap through ColorFilterApplier.createShadowed once, and draw scales
 * shadowBitmap into a badge-sized square near the point target.adjustRadii gives. The static Rects
 * and point buffer are scratch space shared by all instances and by createBadge.
 */
package com.qualemex.notifier.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;

import app.launcher.BadgeArt;
import app.launcher.BadgeUtils;
import app.launcher.BadgeTarget;
import app.launcher.ColorFilterApplier;
import app.launcher.DrawableProvider;
import app.launcher.BadgePrefs;
import app.launcher.MathUtil;

public class ShadowedBadgeArt implements BadgeArt {

    /**
     * Built lazily by canDraw from sourceBitmap; draw skips drawing while it is null.
     */
    protected Bitmap shadowBitmap;
    private Bitmap sourceBitmap;
    
    private static final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Scratch rects: createBadge keeps a drawable's bounds in boundsRect while drawing it, and
     * draw uses both as source and destination rects.
     */
    private static final Rect boundsRect = new Rect();
    private static final Rect declared = new Rect();
    private static float[] pointBuffer = new float[2];
    
    /**
     * The bitmap is kept as the unshadowed source, and canDraw derives shadowBitmap from it.
     */
    public ShadowedBadgeArt(Bitmap shadowBitmap) {
        this.sourceBitmap = shadowBitmap;
    }
    
    
    /**
     * Returns null when the provider yields no drawable for this context.
     */
    public static BadgeArt fromIcon (Context context, DrawableProvider icon) {
        Drawable d = icon.getDrawable(context);
        if (d == null) {
            return null;
        }
        return fromDrawable(d);
    }
    
    /**
     * Takes the badge size from the unread-count style in the default preferences.
     */
    public static BadgeArt fromDrawable(final Drawable drawable) {
        int size = BadgeUtils.getSizeDp(BadgePrefs.DEFAULT.unreadCountBadgeStyle);
        return createBadge(drawable, size);
    }

    // returns a ShadowedBadgeArt, or a DrawableBadgeArt for mostly transparent icons
    public static BadgeArt createBadge(final Drawable drawable, int size) {
        // S reverses the one-eighteenth growth, e.g. 38 becomes 36. The icon area is centred
        // horizontally and starts a quarter of the spare space from the top, so a size of 38 gives
        // x 1-37 and y 0-36.
        int targetIconSize = BadgeUtils.computeBadgeSize(size);
        int S = targetIconSize * 18 / 19;

        Bitmap result = Bitmap.createBitmap(targetIconSize, targetIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        //noinspection UnnecessaryLocalVariable
        final Rect originalRect = boundsRect;
        boundsRect.set(drawable.getBounds());

        int iconCenter = targetIconSize / 2;
        int left = (targetIconSize - S) / 2;
        int right = left + S;
        int draw_top = (targetIconSize - S) / 4;
        int draw_bottom = draw_top + S;

        canvas.save();
        canvas.clipRect(left, draw_top, right, draw_bottom);

        if ((drawable.getIntrinsicWidth() == 0) || (drawable.getIntrinsicHeight() == 0)) {
            // drawables without an intrinsic size fill the whole area
            drawable.setBounds(left, draw_top, right, draw_bottom);
        } else if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
            // Width is the aspect ratio times targetIconSize while the height stays the icon
            // area's, centred on iconCenter. For example, a 2:1 drawable at size 38 spans x -19 to
            // 57, and the clip crops its sides.
            int other = (int) ((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() * targetIconSize);
            int o_left = MathUtil.round((float) iconCenter - ((float) other / 2f));
            int o_right = o_left + other;
            drawable.setBounds(o_left, draw_top, o_right, draw_bottom);
        } else if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
            // Tall drawables mirror this vertically, centred on iconCenter rather than on the icon
            // area's own centre.
            int other = (int) ((float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth() * targetIconSize);
            int o_top = MathUtil.round((float) iconCenter - ((float) other / 2f));
            int o_bottom = o_top + other;
            drawable.setBounds(left, o_top, right, o_bottom);
        } else {
            drawable.setBounds(left, draw_top, right, draw_bottom);
        }

        drawable.draw(canvas);
        // Restores the caller's bounds from the shared rect before anything else can reuse it.
        drawable.setBounds(originalRect);
        canvas.restore();

        boolean makeItBlack = !(drawable instanceof ShapeDrawable);

        if (makeItBlack) {
            // Scans the centre column upward from the icon area's bottom and acts on the first
            // pixel with alpha above 16. Alpha below 96 returns a DrawableBadgeArt instead, and
            // anything higher stops the scan. A column with no pixel above 16 falls through to the
            // clearing step.
            for (int y = draw_bottom - 1; y >= draw_top; y--) {
                int currentAlpha = Color.alpha(result.getPixel(result.getWidth() / 2, y));
                if (currentAlpha > 16) {
                    if (currentAlpha < 96) {
                        // first visible pixel from the bottom is mostly transparent
                        return new DrawableBadgeArt(drawable);
                    } else {
                        break;
                    }
                }
            }
            if (!(Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT == 1)) {
                // clear everything outside the rounded rect
                Paint cleaner = new Paint();
                cleaner.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                cleaner.setAntiAlias(true);

                Path clip = new Path();
                // The inverse fill type makes the path cover everything outside a rounded rect
                // with radius a quarter of the badge, 9.5 at size 38, so the CLEAR paint erases
                // only that outside area.
                BadgeUtils.addRoundRect(clip, left, draw_top, right, draw_bottom, targetIconSize/4f, Path.Direction.CCW);
                clip.setFillType(Path.FillType.INVERSE_EVEN_ODD);

                canvas.drawPath(clip, cleaner);
            }
        }

        return new ShadowedBadgeArt(result);
    }

    @Override
    public boolean canDraw(BadgeTarget target) {
        // Built once, with the size of the first target's unread-count style; later targets reuse
        // it. The method always returns true.
        if (shadowBitmap == null) {
            final int S = BadgeUtils.computeBadgeSize(
                    target.getUnreadCountStyleSizeDp());
            shadowBitmap = new ColorFilterApplier(S).createShadowed(sourceBitmap);
        }
        return true;
    }

    @Override
    public void draw(BadgeTarget target, Canvas canvas) {
        if (shadowBitmap != null) {
            canvas.save();
            // At badge size 36, c is 18 and shadowSize is 2. The bitmap's top-left goes c left and
            // c up from the adjusted point, then shadowSize further down, and the whole shadow
            // bitmap is scaled into the 36-pixel square.
            final int badgeSize = BadgeUtils.getBadgeSizeFor(target);
            final int c = badgeSize / 2;
            final int shadowSize = badgeSize / 18;
            int yOffset = shadowSize;

            float[] radii = target.adjustRadii(pointBuffer, c, shadowSize, badgeSize);
            int cx = MathUtil.round(radii[0]) - c;
            int cy = MathUtil.round(radii[1]) - c + yOffset;

            canvas.translate(cx, cy);

            Rect originalRect = boundsRect;
            Rect targetRect = declared;
            originalRect.set(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight());
            targetRect.set(0, 0, badgeSize, badgeSize);

            canvas.drawBitmap(shadowBitmap, originalRect, targetRect, shadowPaint);
            canvas.restore();
            
        }
    }
}
