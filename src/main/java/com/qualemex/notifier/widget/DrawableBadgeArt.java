package com.qualemex.notifier.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.launcher.BadgeArt;
import app.launcher.BadgeTarget;
import app.launcher.BadgeUtils;
import app.launcher.MathUtil;

/**
 * Badge art that draws its drawable as it is, with no shadow and no clipping. ShadowedBadgeArt
 * falls back to it for mostly transparent icons, where a shadow and a rounded cut would look like
 * a dark smudge.
 */
public class DrawableBadgeArt implements BadgeArt {
    private static final float[] pointBuffer = new float[2];

    private final Drawable drawable;

    public DrawableBadgeArt(final Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public boolean canDraw(BadgeTarget target) {
        return drawable != null;
    }

    @Override
    public void draw(BadgeTarget target, Canvas canvas) {
        if (drawable == null) {
            return;
        }
        final int badgeSize = BadgeUtils.getBadgeSizeFor(target);
        final int c = badgeSize / 2;
        final float[] centre = target.adjustRadii(pointBuffer, c, 0, badgeSize);
        final int left = MathUtil.round(centre[0]) - c;
        final int top = MathUtil.round(centre[1]) - c;
        BadgeUtils.drawDrawableInto(canvas, drawable, left, top, left + badgeSize, top + badgeSize);
    }

    @Override
    public String toString() {
        return "DrawableBadgeArt{" + drawable + "}";
    }
}
