package app.launcher;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Compares two colours in one small picture: a large circle in one colour with a badge circle in
 * the other at its lower right. The colour picker shows the colour it was opened with as the
 * circle and the colour being picked as the badge.
 */
public class CircleBadgeDrawable extends Drawable {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleColor;
    private int badgeColor;

    public CircleBadgeDrawable(final Resources res, final int circleColor, final int badgeColor) {
        this.circleColor = circleColor;
        this.badgeColor = badgeColor;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Math.max(1f, res.getDisplayMetrics().density));
        outlinePaint.setColor(0x42000000);
    }

    public void setCircleColor(final int color) {
        circleColor = color;
        invalidateSelf();
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setBadgeColor(final int color) {
        badgeColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect b = getBounds();
        final float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        final float cx = b.exactCenterX();
        final float cy = b.exactCenterY();
        final float radius = size / 2f - outlinePaint.getStrokeWidth();
        circlePaint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawCircle(cx, cy, radius, outlinePaint);
        // The badge is 45 % of the circle and sits on its lower right edge, inside the bounds.
        final float badgeRadius = radius * 0.45f;
        final float offset = radius - badgeRadius;
        final float bx = cx + offset * 0.7071f;
        final float by = cy + offset * 0.7071f;
        badgePaint.setColor(badgeColor);
        canvas.drawCircle(bx, by, badgeRadius, badgePaint);
        canvas.drawCircle(bx, by, badgeRadius, outlinePaint);
    }

    @Override
    public void setAlpha(final int alpha) {
        circlePaint.setAlpha(alpha);
        badgePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        badgePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
