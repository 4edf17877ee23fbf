package app.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Horizontal pager: its children are pages laid side by side, one page wide each, and a swipe or
 * fling settles on a whole page. Subclasses call initPages() from their constructor and follow the
 * scroll position (for a scroll effect or a page indicator) through onScrollOffsetChanged.
 */
public class PagedView extends ViewGroup {
    /** Default length of a page snap, in milliseconds. */
    private static final int PAGE_SNAP_DURATION = 550;
    private static final int INVALID_PAGE = -1;
    /** A fling needs at least this share of a page of travel to turn the page. */
    private static final float FLING_MIN_DISTANCE = 0.04f;
    /** A slow drag turns the page once it has covered this share of a page. */
    private static final float DRAG_PAGE_THRESHOLD = 0.4f;

    /** True until the first layout has scrolled to mCurrentPage without animating. */
    protected boolean mFirstLayout = true;
    protected int mCurrentPage;
    /** The page being scrolled to, or INVALID_PAGE while at rest. */
    private int nextPage = INVALID_PAGE;
    /** When set, pages leaving the centre fade with their distance from it. */
    protected boolean pageFadeEnabled = false;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private int downScrollX;
    private boolean dragging;
    private boolean scrollingEnabled = true;
    private int pageSpacing;
    private PageListener pageSwitchListener;
    private final SparseBooleanArray transformedPages = new SparseBooleanArray();

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up scrolling. Left to subclasses to call, so each can settle its own fields first.
     */
    protected void initPages() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator(1.5f));
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mCurrentPage = 0;
        setWillNotDraw(false);
        setHapticFeedbackEnabled(false);
    }

    /** Listens for the page that a scroll settles on. */
    public interface PageListener {
        void onPageSwitched(View newPage, int newPageIndex);
    }

    public void setPageSwitchListener(PageListener listener) {
        pageSwitchListener = listener;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /** Layout is skipped until this is true; a workspace waiting for its model says false. */
    public boolean isDataReady() {
        return true;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** The page a running scroll is heading for, or the current page at rest. */
    public int getNextPage() {
        return nextPage != INVALID_PAGE ? nextPage : mCurrentPage;
    }

    public int getPageSpacing() {
        return pageSpacing;
    }

    /**
     * Whether a swipe past the last page goes on to the first, and back; pagers with an
     * infinite scroll setting say so. Others stay on the last page.
     */
    public boolean isWrapAround() {
        return false;
    }

    /** True while the user drags or a snap animation runs. */
    public boolean isTransitioning() {
        return dragging || (scroller != null && !scroller.isFinished());
    }

    public boolean isPageFadeEnabled() {
        return pageFadeEnabled;
    }

    /** Fades one page; the fade scroll effect sets it on every scroll step. */
    public void setPageFade(int index, float fade) {
        final View page = getPageAt(index);
        if (page != null) {
            page.setAlpha(Math.max(0f, Math.min(1f, fade)));
        }
    }

    public boolean isPageTransformed(int index) {
        return transformedPages.get(index);
    }

    public void setPageTransformed(int index, boolean transformed) {
        transformedPages.put(index, transformed);
    }

    /** The scroll position at which the given page fills the view. */
    protected int getScrollForPage(int index) {
        return index * (getPageWidth() + pageSpacing);
    }

    private int getPageWidth() {
        return getMeasuredWidth();
    }

    public int getMaxScrollX() {
        return getScrollForPage(Math.max(0, getChildCount() - 1));
    }

    /** The scroll position including any overscroll past the first or last page. */
    public int getOverScrollX() {
        return getScrollX();
    }

    /**
     * Where the page stands relative to the scroll position, in page widths: 0 when it fills the
     * view, negative when it lies to the right. Clamped to -1..1 unless unbounded.
     */
    public float getScrollProgress(int scrollX, View page, int index, boolean unbounded) {
        final int distance = getPageWidth() + pageSpacing;
        if (distance <= 0) {
            return 0f;
        }
        final float progress = (scrollX - getScrollForPage(index)) / (float) distance;
        return unbounded ? progress : Math.max(-1f, Math.min(1f, progress));
    }

    /** Jumps to the page without animation. A snap already heading there is left to finish. */
    public void setCurrentPage(int page) {
        if (getChildCount() == 0) {
            mCurrentPage = page;
            return;
        }
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        if (nextPage == page && scroller != null && !scroller.isFinished()) {
            return;
        }
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
        nextPage = INVALID_PAGE;
        final boolean changed = mCurrentPage != page;
        mCurrentPage = page;
        scrollTo(getScrollForPage(page), 0);
        if (changed) {
            notifyPageSwitched();
        }
        invalidate();
    }

    public void snapToPage(int page) {
        scrollToPage(page, PAGE_SNAP_DURATION);
    }

    /** Animates to the page over the given time; the page counts as current once there. */
    public void scrollToPage(int page, int duration) {
        if (getChildCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        nextPage = page;
        final int delta = getScrollForPage(page) - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(getScrollX(), 0, delta, 0, delta == 0 ? 0 : duration);
        onPageChanged(page, dragging);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
        invalidate();
    }

    /**
     * Moves the snap on by one frame. Frames come from the animation clock, not only from
     * drawing, so a snap also ends while the pager is not drawn.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (computeScrollStep()) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    public void computeScroll() {
        if (computeScrollStep()) {
            postInvalidateOnAnimation();
        }
    }

    /** Applies the snap's current position; returns false once the snap has ended. */
    private boolean computeScrollStep() {
        if (scroller == null) {
            return false;
        }
        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX()) {
                scrollTo(scroller.getCurrX(), 0);
            }
            return true;
        } else if (nextPage != INVALID_PAGE) {
            final boolean changed = nextPage != mCurrentPage;
            mCurrentPage = nextPage;
            nextPage = INVALID_PAGE;
            if (changed) {
                notifyPageSwitched();
            }
            onScrollFinished();
        }
        return false;
    }

    private void notifyPageSwitched() {
        if (pageSwitchListener != null) {
            pageSwitchListener.onPageSwitched(getPageAt(mCurrentPage), mCurrentPage);
        }
    }

    /** Called when a scroll has settled on mCurrentPage. */
    public void onScrollFinished() {
    }

    /** Called when a scroll towards a page starts; dragging says whether a swipe began it. */
    public void onPageChanged(int toPage, boolean dragging) {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollOffsetChanged(l);
    }

    /** Runs on every change of the scroll position, where subclasses apply their scroll effect. */
    protected void onScrollOffsetChanged(int offset) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int innerWidth = width - getPaddingLeft() - getPaddingRight();
        final int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final boolean fullScreen = child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).fullScreen;
            child.measure(
                    MeasureSpec.makeMeasureSpec(fullScreen ? width : innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fullScreen ? height : innerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isDataReady() || getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final boolean fullScreen = child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).fullScreen;
            final int left = getScrollForPage(i) + (fullScreen ? 0 : getPaddingLeft());
            final int top = fullScreen ? 0 : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (mFirstLayout || (scroller.isFinished() && !dragging)) {
            mCurrentPage = Math.max(0, Math.min(mCurrentPage, getChildCount() - 1));
            scrollTo(getScrollForPage(mCurrentPage), 0);
            mFirstLayout = false;
        }
        onScrollOffsetChanged(getScrollX());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled || getChildCount() <= 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                // A touch during a snap catches the page where it is.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                final float dx = Math.abs(ev.getX() - downX);
                final float dy = Math.abs(ev.getY() - downY);
                if (!dragging && dx > touchSlop && dx > dy) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                releaseVelocityTracker();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                if (dragging) {
                    float delta = lastX - ev.getX();
                    lastX = ev.getX();
                    // Past either end the page follows the finger at a third of its speed.
                    final int x = getScrollX();
                    if (x + delta < 0 || x + delta > getMaxScrollX()) {
                        delta /= 3f;
                    }
                    scrollBy(Math.round(delta), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                } else {
                    snapToPage(mCurrentPage);
                }
                releaseVelocityTracker();
                return true;
        }
        return true;
    }

    /**
     * Picks the page a released swipe lands on: a fast enough fling turns one page in its
     * direction; otherwise the page turns once the drag covered DRAG_PAGE_THRESHOLD of it.
     * Past either end a wrap-around pager goes on to the page at the other end.
     */
    private void settle(boolean cancelled) {
        final int pageDistance = Math.max(1, getPageWidth() + pageSpacing);
        final int moved = getScrollX() - downScrollX;
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        int target = mCurrentPage;
        if (!cancelled) {
            if (Math.abs(velocity) > minFlingVelocity && Math.abs(moved) > FLING_MIN_DISTANCE * pageDistance) {
                target = velocity < 0 ? mCurrentPage + 1 : mCurrentPage - 1;
            } else if (Math.abs(moved) > DRAG_PAGE_THRESHOLD * pageDistance) {
                target = moved > 0 ? mCurrentPage + 1 : mCurrentPage - 1;
            }
        }
        final int count = getChildCount();
        snapToPage(isWrapAround() ? (target + count) % count : Math.max(0, Math.min(target, count - 1)));
        dragging = false;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        transformedPages.clear();
        if (mCurrentPage >= getChildCount()) {
            mCurrentPage = Math.max(0, getChildCount() - 1);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Page layout parameters; a full-screen page ignores the pager's padding. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public boolean fullScreen;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
