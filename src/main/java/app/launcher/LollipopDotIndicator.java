/*
 * Draws page dots like the other dot indicator, with the same slot layout, odd dot count and
 * middle-pinned windowing, but uses one dot bitmap and marks position by color. The active color
 * comes from the indicator preference. An inactive color is derived from it by picking the
 * higher-contrast of two candidates. A cached active filter, a separate inactive Paint and a
 * per-frame blended filter tint the same bitmap. onPageScrolled supplies the geometry and scroll
 * fraction that drawIndicator reads, and applyAlpha fades both paints together.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.android.launcher3.DragLayer;
import com.qualemex.launcher.widget.pageindicator.PageIndicatorView;

public class LollipopDotIndicator implements PageIndicatorView.Indicator {

    private final Bitmap dotBitmap;
    private final Bitmap addBitmap;

    // 0 is horizontal, anything else is vertical
    private int orientation;

    private Paint paint;

    private Paint inactivePaint;

    private Matrix matrix;

    private ColorFilter colorFilter;

    private int verticalOffset = 0;

    private int preferredHeight;

    private int pageCount;
    private int viewSize;
    private int paddingLeft;
    private float position;
    /**
     * These defaults are overwritten in the constructor.
     */
    private int inactiveColor = 0xffa0a0a0;
    private int activeColor = 0xffffffff;

    private boolean lastPageSelected = false;

    public LollipopDotIndicator(Resources resources, int orientation)
    {
        matrix = new Matrix();
        this.orientation = orientation;
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        activeColor = BadgePrefs.DEFAULT.desktopScrollIndicatorColor;

        // An active color with every channel above 240 counts as near-white and gets a fixed grey
        // for inactive dots.
        if (Color.red(activeColor) > 240 && Color.green(activeColor) > 240 && Color.blue(activeColor) > 240)
            inactiveColor = 0xffa0a0a0;
        else
        {
            // Two candidates are built from the active color and light grey, the second through
            // inverted colors. Whichever one has the higher contrast ratio against the active
            // color wins, and ties go to the first.
            int possibleInactive = ColorUtils.multiplyColors(0xffc0c0c0, activeColor);

            int otherInactive = ColorUtils.invertColor(ColorUtils.multiplyColors(ColorUtils.invertColor(ColorUtils.invertColor(0xffc0c0c0)), ColorUtils.invertColor(activeColor)));

            // Pick whichever candidate contrasts more with the active color
            if(ColorUtils.contrastRatio(activeColor, possibleInactive) >= ColorUtils.contrastRatio(activeColor, otherInactive))
                inactiveColor = possibleInactive;
            else
                inactiveColor = otherInactive;
        }

        // Built once and reused whenever a dot is drawn fully active, avoiding a new filter per
        // frame.
        colorFilter = new LightingColorFilter(activeColor, Color.rgb(0, 0, 0));
        // The copy takes the bitmap-filtering and anti-alias flags already set on paint, then gets
        // its own inactive tint.
        inactivePaint = new Paint(paint);
        inactivePaint.setColorFilter(new LightingColorFilter(inactiveColor, Color.rgb(0, 0, 0)));


        this.dotBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pageindicator_lollipop);
        this.addBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pageindicator_lollipop_add);

        preferredHeight = dotBitmap.getHeight();
    }

    @Override
    public int getPreferredSize() {
        return preferredHeight;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawIndicator(Canvas canvas) {
        if(paint.getAlpha() == 0)
            return;

        // The save and both restores test the same field. Only onPageScrolled writes it, so within
        // one draw call they stay paired.
        if(verticalOffset != 0)
        {
            canvas.save();
            canvas.translate(0, verticalOffset);
        }

        // Sizes run along the width when horizontal and along the height otherwise
        final int padding = DimenUtils.dpToPx(8);
        final int availableSize = viewSize - 2 * padding;
        final float dotSizeWithPadding = 1.3f * (orientation == 0 ? dotBitmap.getWidth() : dotBitmap.getHeight());

        int maxVisibleDots = MathUtil.floor(availableSize / dotSizeWithPadding);

        // Use an odd number of dots so that one dot sits in the middle
        if((maxVisibleDots & 1) == 0)
            --maxVisibleDots;

        final int visibleDotCount = Math.min(pageCount, maxVisibleDots);
        if(visibleDotCount <= 0)
        {
            if(verticalOffset != 0)
                canvas.restore();
            return;
        }

        float center = availableSize / 2f + paddingLeft + padding;
        final float middleIndex = (visibleDotCount - 1) / 2f;

        float currentPosition = position * (pageCount - 1);
        float currentTodayPosition = position * (pageCount - 1);
        final int todayPosition = MathUtil.floor(visibleDotCount / 2f);

        if(pageCount != visibleDotCount && currentPosition > todayPosition)
        {
            if(currentPosition < pageCount - todayPosition - 1)
                currentTodayPosition = todayPosition;
            else
                currentTodayPosition = visibleDotCount + (currentPosition - pageCount);
        }
        final int prev = MathUtil.floor(currentTodayPosition);
        final int next = MathUtil.ceil(currentTodayPosition);

        for (int i = 0; i < visibleDotCount; ++i) {

            // Unlike the other dot indicator, x is not rounded, so dots can sit at fractional
            // pixels.
            float x = (i - middleIndex) * dotSizeWithPadding + center - (dotBitmap.getWidth()/2);

            final boolean atPrev = i == prev;
            final boolean atNext = i == next;

            if (atPrev || atNext) {
                if (prev == next) {
                    // drawDot leaves its blended filter on the shared paint, so the active filter
                    // is put back before drawing the current dot.
                    paint.setColorFilter(colorFilter);
                    if (i == todayPosition && (currentPosition != currentTodayPosition)) {
                        final float dist = currentPosition - MathUtil.floor(currentPosition);
                        // The scale peaks at 1.15 halfway between pages while the highlight is
                        // pinned to the middle slot.
                        final float scale = 1 + .3f * Math.min(dist, 1 - dist);
                        final Matrix m = matrix;
                        m.reset();
                        m.postScale(scale, scale, dotBitmap.getWidth()/2f, dotBitmap.getHeight()/2f);

                        if(orientation == 0)
                            m.postTranslate(x, 0);
                        else
                            m.postTranslate(0, x);
                        canvas.drawBitmap(dotBitmap, m, paint);
                    } else {
                        if(orientation == 0)
                            canvas.drawBitmap(dotBitmap, x, 0, paint);
                        else
                            canvas.drawBitmap(dotBitmap, 0, x, paint);
                    }
                } else {
                    // The two neighbouring dots blend their color by closeness; slot 6.25 makes
                    // slot 6 75% active and slot 7 25% active.
                    drawDot(canvas, x, 1 - Math.abs(i - currentTodayPosition));
                }
            }
            else
            {
                if ((prev == -1) && (i == (visibleDotCount - 1)))
                    drawDot(canvas, x, 1 - Math.abs(-1 - currentTodayPosition));
                else if ((next == visibleDotCount) && (i == 0))
                    drawDot(canvas, x, 1 - Math.abs(visibleDotCount - currentTodayPosition));
                else
                {
                    Bitmap bitmap = dotBitmap;
                    // Plain dots use the inactive paint. The add bitmap uses the shared paint, so
                    // it takes whatever color filter that paint holds at that moment.
                    Paint bitmapPaint = inactivePaint;
                    if (i == (visibleDotCount - 1) && lastPageSelected)
                    {
                        bitmap = addBitmap;
                        bitmapPaint = paint;
                    }

                    if(orientation == 0)
                        canvas.drawBitmap(bitmap, x, 0, bitmapPaint);
                    else
                        canvas.drawBitmap(bitmap, 0, x, bitmapPaint);
                }
            }
        }
        if(verticalOffset != 0)
            canvas.restore();
    }

    private void drawDot(Canvas canvas, float x, float t) {
        // Clamping keeps the blend weights in range; wrap cases such as 1 - |-1 - (-0.3)| = 0.7
        // already fall inside it.
        t = MathUtil.clamp(t, 0, 1);
        final Matrix m = matrix;
        m.reset();
        if(t < 1)
        {
            // Each channel is a linear blend. With t = 0.25, active red 255 and inactive red 160,
            // the result is 63.75 + 120 = 183.75, which rounds to 184. A new filter is created on
            // each such call.
            int red = MathUtil.round(Color.red(activeColor) * t + (1 - t) * Color.red(inactiveColor));
            int green = MathUtil.round(Color.green(activeColor) * t + (1 - t) * Color.green(inactiveColor));
            int blue = MathUtil.round(Color.blue(activeColor) * t + (1 - t) * Color.blue(inactiveColor));
            paint.setColorFilter(new LightingColorFilter(Color.rgb(red, green, blue), Color.rgb(0, 0, 0)));
        }
        else
        {
            paint.setColorFilter(colorFilter);
        }

        // Only a translate is applied here, so transitional dots keep full size and change only in
        // color.
        if(orientation == 0)
            m.postTranslate(x, 0);
        else
            m.postTranslate(0, x);

        canvas.drawBitmap(dotBitmap, m, paint);
    }

    @Override
    public void onPageScrolled(View page, int pageCount, float position, boolean animation) {
        int viewSize = 0;
        if(orientation == 0)
            viewSize = page.getWidth() - page.getPaddingLeft() - page.getPaddingRight();
        else
            viewSize = page.getHeight() - page.getPaddingTop() - page.getPaddingBottom();

        int paddingLeft = 0;

        if(orientation == 0)
            paddingLeft = page.getPaddingLeft();
        else
            paddingLeft = page.getPaddingTop();

        // A horizontal strip on a landscape, non-large screen with a positive DragLayer.sideInset
        // spans the full page width and ignores its padding.
        final boolean twoHands = orientation == 0 && (!LauncherAppState.getInstance().isLargeScreen()) && DragLayer.sideInset > 0 &&
                (LauncherAppState.isLandscape(page.getContext()));

        if(twoHands)
        {
            viewSize = page.getWidth();
            paddingLeft = 0;
        }

        // Updated even when the other inputs are unchanged, but in that case the page is not
        // invalidated.
        if(orientation == 0)
            verticalOffset = (page.getHeight() - getPreferredSize()) / 2;

        // Optimization
        if(this.viewSize == viewSize && this.paddingLeft == paddingLeft && this.pageCount == pageCount && this.position == position)
            return;

        // Reached only when a layout or scroll input changed; the values are stored for
        // drawIndicator and a redraw is requested.
        this.viewSize = viewSize;
        this.paddingLeft = paddingLeft;
        this.pageCount = pageCount;
        this.position = position;
        page.invalidate();
    }

    @Override
    public int getAlpha()
    {
        return paint.getAlpha();
    }

    @Override
    public boolean applyAlpha(int alpha)
    {
        paint.setAlpha(alpha);
        // Both paints take the alpha so inactive dots fade with active ones; getAlpha reads only
        // the main paint.
        inactivePaint.setAlpha(alpha);
        return true;
    }

    @Override
    public void setTrackBounds(boolean isVisible, int left, int top, int right, int bottom) {

    }

    @Override
    public int getReservedHeight2() {
        return getPreferredSize();
    }

    @Override
    public int getHideDuration() {
        return (int) (2.8f * 143);
    }

    @Override
    public int getShowDuration() {
        return (int) (1.05f * 143);
    }

    @Override
    public void setLastPageNew(boolean lastPageNew) {
        if(lastPageSelected == lastPageNew)
            return;

        lastPageSelected = lastPageNew;
    }

    @Override
    public boolean isAltIndicatorLinked() {
        return true;
    }
}
