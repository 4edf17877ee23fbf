/*
 * Draws a thin bar thumb that shows scroll position across pages, horizontally or vertically.
 * onPageScrolled computes the thumb rectangle from the page's usable length, page count and scroll
 * fraction, enforcing a minimum thumb size. When the fraction goes past 0 or 1, it also fills an
 * edge rectangle at the opposite end. drawIndicator paints both with one Paint, which starts fully
 * transparent, so nothing shows until applyAlpha raises it.
 */
package app.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qualemex.launcher.widget.pageindicator.PageIndicatorView;

public class RectIndicator implements PageIndicatorView.Indicator {

    private final Rect barRect = new Rect(0, 0, 0, 0);
    private final Rect edgeRect = new Rect(0, 0, 0, 0);

    private final Paint paint;
    private final Resources resources;
    // 0 is horizontal, anything else is vertical
    private int orientation;
    /**
     * The smallest thumb length in pixels; shorter computed thumbs are widened to this.
     */
    private int minThumbSize;
    private int thickness;
    private int padding;
    private Drawable drawable;

    public RectIndicator(Context context, int orientation, int minThumbSize)
    {
        this.resources = context.getResources();
        this.orientation = orientation;

        this.minThumbSize = minThumbSize;
        this.thickness = DimenUtils.dpToPxExact(2);
        this.padding = DimenUtils.dpToPx(8);

        // With no drawable set here, the preferred size falls back to the bar thickness, and
        // setBounds and drawIndicator skip the drawable.
        this.drawable = null;

        this.orientation = orientation;

        paint = new Paint();
        paint.setColor(BadgePrefs.DEFAULT.desktopScrollIndicatorColor);
        // Starting at alpha 0 keeps isVisible false, and suppresses invalidation, until applyAlpha
        // is called.
        paint.setAlpha(0);
    }

    @Override
    public void setTrackBounds(boolean isVisible, int left, int top, int right, int bottom) {

    }

    @Override
    public int getPreferredSize() {
        return Math.max(drawable != null ? drawable.getMinimumHeight() : 0, thickness);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if(drawable != null)
            drawable.setBounds(left, top, right, bottom);
    }

    private boolean isVisible()
    {
        return (!barRect.isEmpty() || !edgeRect.isEmpty()) && paint.getAlpha() > 0;
    }

    @Override
    public void drawIndicator(Canvas canvas) {
        if(drawable != null)
            drawable.draw(canvas);
        if(isVisible())
        {
            canvas.drawRect(barRect, paint);
            if(!edgeRect.isEmpty())
                canvas.drawRect(edgeRect, paint);
        }
    }

    @Override
    public void onPageScrolled(View page, int pageCount, float position, boolean noInset) {

        if(orientation == 0) {
            int swipeTrackLength = page.getWidth() - page.getPaddingLeft() - page.getPaddingRight();
            // With one page or fewer, or no track, both rectangles are emptied, so isVisible is
            // false.
            if(swipeTrackLength == 0 || pageCount <= 1)
            {
                barRect.setEmpty();
                edgeRect.setEmpty();
                return;
            }
            // Track 300 with 4 pages gives a 75px thumb; position 0.5 gives an offset of (int)(225
            // * 0.5) = 112.
            int thumbWidth = swipeTrackLength / pageCount;

            int barOffset = (int) ((swipeTrackLength - thumbWidth) * position);

            // Enforce the minimum thumb size
            if (thumbWidth < minThumbSize) {
                if(position < 0)
                {
                    thumbWidth = minThumbSize;
                    // Overscroll before the start moves the thumb backwards in proportion; 20
                    // pages, position -0.01 and a 40px thumb give round(-7.6) = -8.
                    barOffset = MathUtil.round((pageCount - 1) * position * thumbWidth);
                } else if(position > 1)
                {
                    thumbWidth = minThumbSize;
                    // At position 1 this equals 40 * 20 - 40 + 300 - 800 = 260, the normal end
                    // offset, and it keeps growing beyond it.
                    barOffset = MathUtil.round(thumbWidth * pageCount * position - thumbWidth * position + swipeTrackLength - thumbWidth * pageCount);
                }
                else
                {
                    if((swipeTrackLength - thumbWidth) == 0)
                        barOffset = 0;
                    else
                        barOffset = (barOffset * (swipeTrackLength - minThumbSize)) / (swipeTrackLength - thumbWidth);
                    thumbWidth = minThumbSize;
                }
            }

            // noInset removes the padding inset at both ends of the track.
            int min = noInset ? 0 : padding;
            int l = page.getPaddingLeft() + min;
            int r = page.getWidth() - page.getPaddingRight() - min;
            int start = barOffset + page.getPaddingLeft() + min;
            // The thumb is shortened by the inset at both ends, then clamped into [l, r], with end
            // never before start.
            int end = start + thumbWidth - min * 2;
            start = Math.max(l, start);
            end = Math.max(start, Math.min(r, end));

            // The bar is centred across the page height at the set thickness.
            int top = page.getHeight() / 2 - thickness / 2;
            int bottom = thickness + top;
            barRect.set(start, top, end, bottom);
            // The edge rectangle shows the part of the thumb that clamping cut off, drawn at the
            // opposite end of the track.
            if(position < 0) // wrapping back to start so add the rect at the end
                edgeRect.set(min * 2 + (r - (thumbWidth - barRect.width())), top, r, bottom);
            else if(position > 1) // wrapping to end so add rect at start
                edgeRect.set(l, top, l + thumbWidth - barRect.width() - min * 2, bottom);
            else
                edgeRect.setEmpty();

            // Only a visible bar triggers a redraw, so changes made while alpha is 0 do not
            // invalidate the page.
            if(isVisible())
                page.invalidate();
        }
        else
        {
            // The vertical branch mirrors the horizontal one along the height. It clears the
            // rectangles only for zero pages and always applies the padding inset, whatever
            // noInset says.
            int swipeTrackLength = page.getHeight() - page.getPaddingTop() - page.getPaddingBottom();
            if(swipeTrackLength == 0 || pageCount == 0)
            {
                barRect.setEmpty();
                edgeRect.setEmpty();
                return;
            }
            int thumbHeight = swipeTrackLength / pageCount;

            int barOffset = (int) ((swipeTrackLength - thumbHeight) * position);

            // Enforce the minimum thumb size
            if (thumbHeight < minThumbSize) {
                if(position < 0)
                {
                    thumbHeight = minThumbSize;
                    barOffset = MathUtil.round((pageCount - 1) * position * thumbHeight);
                } else if(position > 1)
                {
                    thumbHeight = minThumbSize;
                    barOffset = MathUtil.round(thumbHeight * pageCount * position - thumbHeight * position + swipeTrackLength - thumbHeight * pageCount);
                }
                else
                {
                    if((swipeTrackLength - thumbHeight) == 0)
                        barOffset = 0;
                    else
                        barOffset = (barOffset  * (swipeTrackLength - minThumbSize)) / (swipeTrackLength - thumbHeight);
                    thumbHeight = minThumbSize;
                }
            }

            int l = page.getPaddingTop() + padding;
            int r = page.getHeight() - page.getPaddingBottom() - padding;
            int start = barOffset + page.getPaddingTop() + padding;
            int end = start + thumbHeight - padding * 2;
            start = Math.max(l, start);
            end = Math.max(start, Math.min(r, end));

            int left = page.getWidth() / 2 - thickness / 2;
            int right = thickness + left;
            barRect.set(left, start, right, end);

            if(position < 0) // wrapping back to start so add the rect at the end
                edgeRect.set(left, r - (thumbHeight - barRect.height()) + padding * 2, right, r);
            else if(position > 1) // wrapping to end so add rect at start
                edgeRect.set(left, l, right, l + thumbHeight - barRect.height() - padding * 2);
            else
                edgeRect.setEmpty();

            if(isVisible())
                page.invalidate();
        }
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
    public int getReservedHeight2() {
        // The bar reserves no height of its own in the layout.
        return 0;
    }

    @Override
    public int getHideDuration() {
        // Fixed durations, unlike the dot indicators' values derived from 143.
        return 650;
    }

    @Override
    public int getShowDuration() {
        return 150;
    }

    @Override
    public void setLastPageNew(boolean lastPageNew) {

    }

    @Override
    public boolean isAltIndicatorLinked() {
        return false;
    }
}
