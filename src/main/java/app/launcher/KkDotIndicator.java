/*
 * Draws a row or column of page dots for a paged view. onPageScrolled stores the page's usable
 * length, leading padding, page count and scroll fraction, and invalidates the page only when one
 * of them changed. drawIndicator then reads those fields to lay out an odd number of dots centred
 * in that length. When there are more pages than dots, the highlighted slot stays on the middle
 * dot while scrolling mid-range and moves toward the ends only near the first or last page. One
 * shared Paint and Matrix carry the tint, the alpha and the per-dot transform for every bitmap
 * drawn.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.android.launcher3.DragLayer;
import com.qualemex.launcher.widget.pageindicator.PageIndicatorView;

public class KkDotIndicator implements PageIndicatorView.Indicator {

    private final Bitmap dotBitmap;
    private final Bitmap currentBitmap;
    private final Bitmap addBitmap;

    // 0 is horizontal, anything else is vertical
    private int orientation;

    private Paint paint;
    private Matrix matrix;

    private int verticalOffset = 0;

    private int preferredHeight;

    private int pageCount;
    private int viewSize;
    private int paddingLeft;
    private float position;

    private boolean lastPageSelected = false;

    public KkDotIndicator(Resources resources, int orientation)
    {
        matrix = new Matrix();
        this.orientation = orientation;
        paint = new Paint();
        paint.setFilterBitmap(true);
        // The lighting filter multiplies each pixel's RGB by the configured indicator color and
        // adds nothing, so all three bitmaps are tinted the same way.
        paint.setColorFilter(new LightingColorFilter(BadgePrefs.DEFAULT.desktopScrollIndicatorColor, 0));

        this.dotBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pageindicator_kk_default);
        this.currentBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pageindicator_kk_current);
        this.addBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pageindicator_kk_add);

        // The current-dot bitmap sets the preferred size, which onPageScrolled also uses to centre
        // the strip vertically.
        preferredHeight = currentBitmap.getHeight();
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
        // Alpha 0 means applyAlpha has hidden the indicator, so nothing is drawn and no canvas
        // state is touched.
        if(paint.getAlpha() == 0)
            return;

        // -1 marks that no save was made, so both exits below skip the restore.
        int saveCount = -1;
        if(verticalOffset != 0)
        {
            saveCount = canvas.save();
            canvas.translate(0, verticalOffset);
        }

        // Sizes run along the width when horizontal and along the height otherwise
        final int padding = DimenUtils.dpToPx(8);
        final int availableSize = viewSize - 2 * padding;
        // Each slot is the current bitmap's length along the strip plus 30% spacing; a 20px bitmap
        // gives a 26px slot.
        final float dotSizeWithPadding = 1.3f * (orientation == 0 ? currentBitmap.getWidth() : currentBitmap.getHeight());

        // With availableSize 368 and a 26px slot, 368 / 26 = 14.15 floors to 14, which the next
        // step reduces to 13.
        int maxVisibleDots = MathUtil.floor(availableSize / dotSizeWithPadding);

        // Use an odd number of dots so that one dot sits in the middle
        if((maxVisibleDots & 1) == 0)
            --maxVisibleDots;

        // A page count of 0, or too little room (0 slots becomes -1 after the odd adjustment),
        // leaves nothing to draw; the early return still restores any save.
        final int visibleDotCount = Math.min(pageCount, maxVisibleDots);
        if(visibleDotCount <= 0)
        {
            if(saveCount >= 0)
                canvas.restoreToCount(saveCount);
            return;
        }

        // Centre in view coordinates: the page's leading padding, plus the indicator padding, plus
        // half the usable length.
        float center = availableSize / 2f + paddingLeft + padding;
        final float middleIndex = (visibleDotCount - 1) / 2f;

        // position is a fraction across the pages, so this is a fractional page index; position
        // 0.5 with 11 pages gives 5.0.
        float currentPosition = position * (pageCount - 1);
        // Worked example with 20 pages and 13 dots, so todayPosition is 6: page 3 stays at slot 3;
        // page 10 is below 20 - 6 - 1 = 13 and is pinned to slot 6; page 15 maps to 13 + (15 - 20)
        // = 8; page 19 maps to slot 12. At page 13 both rules give slot 6, so the highlight moves
        // without a jump.
        float currentTodayPosition = position * (pageCount - 1);
        final int todayPosition = MathUtil.floor(visibleDotCount / 2f);

        if(pageCount != visibleDotCount && currentPosition > todayPosition)
        {
            if(currentPosition < pageCount - todayPosition - 1)
                currentTodayPosition = todayPosition;
            else
                currentTodayPosition = visibleDotCount + (currentPosition - pageCount);
        }
        // prev and next are the slots on either side of the fractional slot (6.4 gives 6 and 7).
        // They are equal only on a whole slot.
        final int prev = MathUtil.floor(currentTodayPosition);
        final int next = MathUtil.ceil(currentTodayPosition);

        for (int i = 0; i < visibleDotCount; ++i) {

            // Slots are spaced dotSizeWithPadding apart, with the middle slot on the centre. Half
            // the bitmap width is subtracted so each bitmap is centred on its slot, and the result
            // is rounded to whole pixels.
            float x = Math.round((i - middleIndex) * dotSizeWithPadding + center - (currentBitmap.getWidth()/2));

            final boolean atPrev = i == prev;
            final boolean atNext = i == next;

            if (atPrev || atNext) {
                if (prev == next) {
                    // The pulse applies only while the highlight is pinned to the middle and the
                    // real page index is fractional.
                    if (i == todayPosition && (currentPosition != currentTodayPosition)) {
                        final float dist = currentPosition - MathUtil.floor(currentPosition);
                        // The scale grows with the distance to the nearest whole page and peaks at
                        // 1.15 halfway between pages; page 10.5 gives 1 + 0.3 * 0.5.
                        final float scale = 1 + .3f * Math.min(dist, 1 - dist);
                        final Matrix m = matrix;
                        m.reset();
                        // Scaling about the bitmap's own centre keeps it centred on its slot
                        // before the translate moves it there.
                        m.postScale(scale, scale, currentBitmap.getWidth()/2f, currentBitmap.getHeight()/2f);

                        if(orientation == 0)
                            m.postTranslate(x, 0);
                        else
                            m.postTranslate(0, x);
                        canvas.drawBitmap(currentBitmap, m, paint);
                    } else {
                        if(orientation == 0)
                            canvas.drawBitmap(currentBitmap, x, 0, paint);
                        else
                            canvas.drawBitmap(currentBitmap, 0, x, paint);
                    }
                } else {
                    // Between two slots each neighbour gets t = 1 - distance; slot 6.25 gives slot
                    // 6 t = 0.75 and slot 7 t = 0.25.
                    drawDot(canvas, x, 1 - Math.abs(i - currentTodayPosition));
                }
            }
            else
            {
                // When the fractional slot lies between -1 and 0, the last dot takes the share of
                // a slot at -1. The mirror case gives the first dot the share of a slot one past
                // the end.
                if ((prev == -1) && (i == (visibleDotCount - 1)))
                    drawDot(canvas, x, 1 - Math.abs(-1 - currentTodayPosition));
                else if ((next == visibleDotCount) && (i == 0))
                    drawDot(canvas, x, 1 - Math.abs(visibleDotCount - currentTodayPosition));
                else
                {
                    Bitmap bitmap = dotBitmap;
                    // After setLastPageNew(true), the last plain dot shows the add bitmap instead.
                    if (i == (visibleDotCount - 1) && lastPageSelected)
                        bitmap = addBitmap;

                    if(orientation == 0)
                        canvas.drawBitmap(bitmap, x, 0, paint);
                    else
                        canvas.drawBitmap(bitmap, 0, x, paint);
                }
            }
        }

        if(saveCount >= 0)
            canvas.restoreToCount(saveCount);
    }

    private void drawDot(Canvas canvas, float x, float t) {
        // The size runs linearly from 0.67 at t = 0 to full size at t = 1; t = 0.25 gives 0.7525.
        // Every transitional dot is the current bitmap, shrunk.
        final float scale = 0.67f + (1 - 0.67f) * t;
        final float relativeScale = 1.4925373f * scale;
        final int color = paint.getAlpha();

        final Matrix m = matrix;
        m.reset();
        m.reset();
        m.postScale(scale, scale, currentBitmap.getWidth()/2f, currentBitmap.getHeight()/2f);

        if(orientation == 0)
            m.postTranslate(x, 0);
        else
            m.postTranslate(0, x);

        paint.setAlpha(color);
        canvas.drawBitmap(currentBitmap, m, paint);
        paint.setAlpha(color);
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

        // This holds when the strip is horizontal, the screen is not large, DragLayer.sideInset is
        // positive and the device is landscape. The dots then span the whole page width and ignore
        // its padding.
        final boolean twoHands = orientation == 0 && (!LauncherAppState.getInstance().isLargeScreen()) && DragLayer.sideInset > 0 &&
                (LauncherAppState.isLandscape(page.getContext()));

        if(twoHands)
        {
            viewSize = page.getWidth();
            paddingLeft = 0;
        }

        // This centres the strip within the page height and is applied as a translate in
        // drawIndicator. It is set before the unchanged-input check, so a height change alone
        // updates the offset but does not trigger a redraw.
        if(orientation == 0)
            verticalOffset = (page.getHeight() - getPreferredSize()) / 2;

        // Optimization
        if(this.viewSize == viewSize && this.paddingLeft == paddingLeft && this.pageCount == pageCount && this.position == position)
            return;

        // Reached only when one of the four inputs differs from the stored ones; they are saved
        // for drawIndicator and the page is asked to redraw.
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
        // Truncates 2.8 * 143 = 400.4 to 400.
        return (int) (2.8f * 143);
    }

    @Override
    public int getShowDuration() {
        // Truncates 1.05 * 143 = 150.15 to 150.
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
