package com.android.launcher3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import app.launcher.DimenUtils;

/**
 * A RecyclerView for the launcher's long lists (the widget list, the bulk-add app list). A vertical
 * list gets a thumb along its side that can be dragged to move through the whole list at once;
 * while it is dragged, an adapter that names its sections shows the name of the section under
 * the thumb in a bubble beside it. Sideways rows get no thumb. The scroll colour tints the thumb
 * and the overscroll glow alike, so both match the drawer.
 */
public class SimpleFastScrollRecyclerView extends RecyclerView {

    /** An adapter that names the section an item belongs to, e.g. the first letter of its label. */
    public interface SectionNameProvider {
        String getSectionName(int position);
    }

    /** A RecyclerView adapter whose items are grouped in named sections for the fast scroller. */
    public interface SectionedAdapter extends SectionNameProvider {
    }

    /**
     * Where the list stands: the adapter position of the top child, that child's top edge
     * (negative once it is scrolled partly off) and its height; -1 in each when unknown.
     */
    public static class ScrollInfo {
        public int position;
        public int offset;
        public int height;
    }

    /**
     * The thumb's position as subclasses that track their own rows report it; (-1, -1) says
     * there is nothing to position against.
     */
    public class FastScroller {
        private int thumbX = -1;
        private int thumbY = -1;

        public void setScrollPosition(final int x, final int y) {
            if (x != thumbX || y != thumbY) {
                thumbX = x;
                thumbY = y;
                invalidate();
            }
        }

        public int getThumbHeight() {
            return thumbHeight;
        }
    }

    protected final FastScroller fastScroller = new FastScroller();

    private final Rect scrollbarInsets = new Rect();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private final RectF bubbleRect = new RectF();
    private final int thumbWidth;
    private final int thumbHeight;
    private final int touchWidth;
    private final int bubbleSize;

    private boolean showScrollbar = true;
    private boolean dragging;
    /** Top of the thumb while it is dragged; otherwise the thumb follows the scroll offset. */
    private int dragThumbTop;
    private String sectionName;

    public SimpleFastScrollRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleFastScrollRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        thumbWidth = DimenUtils.dpToPx(4);
        thumbHeight = DimenUtils.dpToPx(48);
        touchWidth = DimenUtils.dpToPx(24);
        bubbleSize = DimenUtils.dpToPx(56);

        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // A theme without an accent gives a neutral grey thumb.
        final int accent = a.getColor(0, 0xFF757575);
        a.recycle();
        thumbPaint.setColor(accent);
        bubblePaint.setColor(accent);
        bubbleTextPaint.setColor(0xFFFFFFFF);
        bubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        bubbleTextPaint.setTextSize(DimenUtils.dpToPx(28));
    }

    /**
     * Keeps the items clear of the system bars or of a bar drawn over the list: the insets become
     * padding that the items scroll through, and the thumb keeps to the same area.
     */
    public void setInsets(final Rect insets) {
        setClipToPadding(false);
        setPadding(insets.left, insets.top, insets.right, insets.bottom);
        setScrollbarInsets(insets);
    }

    /** The area the thumb runs in, as distances from the list's edges. */
    public void setScrollbarInsets(final Rect insets) {
        scrollbarInsets.set(insets);
        invalidate();
    }

    public void setShowScrollbar(final boolean show) {
        showScrollbar = show;
        if (!show) {
            dragging = false;
        }
        invalidate();
    }

    /** Tints the glow shown at either end of the list, and the thumb with it. */
    public void setOverscrollGlowColor(final int color) {
        thumbPaint.setColor(color);
        bubblePaint.setColor(color);
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull final RecyclerView view, final int direction) {
                final EdgeEffect effect = super.createEdgeEffect(view, direction);
                effect.setColor(color);
                return effect;
            }
        });
    }

    /** Only a vertical list longer than its view has anything to fast-scroll through. */
    private boolean hasThumb() {
        final LayoutManager lm = getLayoutManager();
        return showScrollbar && lm != null && lm.canScrollVertically() && getAdapter() != null
                && getAdapter().getItemCount() > 0
                && computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    private int getTrackTop() {
        return scrollbarInsets.top;
    }

    /** The distance the thumb's top can travel, from the top of the track to its bottom. */
    private int getAvailableTrackHeight() {
        return Math.max(0, getHeight() - scrollbarInsets.top - scrollbarInsets.bottom - thumbHeight);
    }

    private int getThumbLeft() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL
                ? scrollbarInsets.left
                : getWidth() - scrollbarInsets.right - thumbWidth;
    }

    private int computeThumbTop() {
        if (dragging) {
            return dragThumbTop;
        }
        final int scrollable = computeVerticalScrollRange() - computeVerticalScrollExtent();
        final float fraction = scrollable > 0 ? (float) computeVerticalScrollOffset() / scrollable : 0f;
        return getTrackTop() + (int) (getAvailableTrackHeight() * Math.min(1f, Math.max(0f, fraction)));
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if (!hasThumb()) {
            return;
        }
        final int left = getThumbLeft();
        final int top = computeThumbTop();
        thumbRect.set(left, top, left + thumbWidth, top + thumbHeight);
        canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        if (dragging && sectionName != null && !sectionName.isEmpty()) {
            // The bubble sits beside the thumb, on the side facing the items, level with its middle.
            final boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            final float bubbleLeft = rtl ? left + thumbWidth + touchWidth : left - touchWidth - bubbleSize;
            final float bubbleTop = Math.max(getTrackTop(), top + thumbHeight / 2f - bubbleSize / 2f);
            bubbleRect.set(bubbleLeft, bubbleTop, bubbleLeft + bubbleSize, bubbleTop + bubbleSize);
            canvas.drawOval(bubbleRect, bubblePaint);
            final Paint.FontMetrics fm = bubbleTextPaint.getFontMetrics();
            canvas.drawText(sectionName, bubbleRect.centerX(),
                    bubbleRect.centerY() - (fm.ascent + fm.descent) / 2f, bubbleTextPaint);
        }
    }

    /** A press within touch reach of the thumb's side of the list, level with the thumb. */
    private boolean isOnThumb(final float x, final float y) {
        final int left = getThumbLeft();
        final int top = computeThumbTop();
        return x >= left + thumbWidth / 2f - touchWidth && x <= left + thumbWidth / 2f + touchWidth
                && y >= top - touchWidth / 2f && y <= top + thumbHeight + touchWidth / 2f;
    }

    /** Handles the thumb's drag; true while the event belongs to it and not to the list. */
    private boolean handleThumbTouch(final MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (hasThumb() && isOnThumb(ev.getX(), ev.getY())) {
                    dragging = true;
                    stopScroll();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrollToThumb(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToThumb(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    sectionName = null;
                    invalidate();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    /**
     * Puts the thumb's middle under the finger and shows the item at the same fraction of the
     * list at the top. At the very bottom of the track the last item is taken, so the whole list
     * can be reached.
     */
    private void scrollToThumb(final float y) {
        final int available = getAvailableTrackHeight();
        dragThumbTop = (int) Math.min(getTrackTop() + available,
                Math.max(getTrackTop(), y - thumbHeight / 2f));
        final float fraction = available > 0 ? (float) (dragThumbTop - getTrackTop()) / available : 0f;
        sectionName = getSectionName(fraction);
        invalidate();
    }

    /**
     * Scrolls to the item at this fraction (0..1) of the list and names its section, or gives
     * null when the adapter names none. Subclasses whose rows are not one item each map the
     * fraction their own way.
     */
    public String getSectionName(final float fraction) {
        final int itemCount = getAdapter().getItemCount();
        final int position = Math.min(itemCount - 1, (int) (fraction * itemCount));
        final LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        final Adapter adapter = getAdapter();
        return adapter instanceof SectionNameProvider
                ? ((SectionNameProvider) adapter).getSectionName(position) : null;
    }

    /** Stops a running fling, so the top child read next stays where it is. */
    protected void refreshScrollState() {
        stopScroll();
    }

    /** Fills out from the top child; -1 in each field when the list is empty. */
    protected void fillScrollInfo(final ScrollInfo out) {
        out.position = -1;
        out.offset = -1;
        out.height = -1;
        if (getAdapter() == null || getAdapter().getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        final android.view.View topChild = getChildAt(0);
        out.position = getChildAdapterPosition(topChild);
        out.offset = getLayoutManager().getDecoratedTop(topChild);
        out.height = topChild.getHeight();
    }

    /**
     * How far a list of itemCount rows of rowHeight can scroll: its full height with padding,
     * less what the view shows; never negative.
     */
    protected int computeScrollOffset(final int itemCount, final int rowHeight) {
        final int total = getPaddingTop() + itemCount * rowHeight + getPaddingBottom();
        return Math.max(0, total - getHeight());
    }

    /** The distance the thumb's top can travel. */
    protected int getAvailableScrollBarHeight() {
        return getAvailableTrackHeight();
    }

    /**
     * Puts the fast scroller's thumb at the share of the track that the list has scrolled, from
     * the top child's place in info; the thumb keeps to its side of the list.
     */
    protected void adjustScrollInfo(final ScrollInfo info, final int itemCount) {
        final int available = computeScrollOffset(itemCount, info.height);
        final int scrollY = getPaddingTop() + info.position * info.height - info.offset;
        final int track = getAvailableScrollBarHeight();
        if (available <= 0 || track <= 0) {
            fastScroller.setScrollPosition(-1, -1);
            return;
        }
        final float share = Math.min(1f, Math.max(0f, (float) scrollY / available));
        fastScroller.setScrollPosition(getThumbLeft(), getTrackTop() + (int) (share * track));
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return handleThumbTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (dragging || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && hasThumb()
                && isOnThumb(ev.getX(), ev.getY()))) {
            return handleThumbTouch(ev);
        }
        return super.onTouchEvent(ev);
    }
}
