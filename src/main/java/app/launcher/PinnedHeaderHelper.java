package app.launcher;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Keeps the header of the section at the top of a list pinned over the list's first rows, the way
 * an A-Z list shows which letter it is in. When the next section's header row scrolls up to it,
 * the pinned header is pushed up and out. The helper is the list's scroll and selection listener
 * and forwards both to the listeners the list's owner sets.
 */
public class PinnedHeaderHelper implements AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

    /** An adapter whose sections have header views the helper can pin. */
    public interface PinnedHeaderAdapter {
        /** False turns pinning off for this adapter. */
        boolean hasPinnedHeaders();

        /** The view to pin for the section at position; convertView is the last one returned. */
        View getSectionView(int position, View convertView, ViewGroup parent);

        /**
         * Puts the title of the section holding position on the pinned view, and tells the
         * helper where the next section starts through setNextSectionPosition.
         */
        void configurePinnedHeader(PinnedHeaderHelper helper, int position);
    }

    private final ListView list;
    private ListAdapter adapter;
    private AbsListView.OnScrollListener scrollListener;
    private AdapterView.OnItemSelectedListener selectedListener;

    private View headerView;
    private boolean headerVisible;
    /** Zero or negative: how far the header is pushed up by the next section's header row. */
    private int headerOffset;
    /** Adapter position of the next section's header row; -1 when unknown. */
    private int nextSectionPosition = -1;

    public PinnedHeaderHelper(final ListView list) {
        this.list = list;
    }

    public void setAdapter(final ListAdapter adapter) {
        this.adapter = adapter;
        headerView = null;
        headerVisible = false;
    }

    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    /** Set by the adapter from configurePinnedHeader. */
    public void setNextSectionPosition(final int position) {
        nextSectionPosition = position;
    }

    private PinnedHeaderAdapter pinnedAdapter() {
        if (adapter instanceof PinnedHeaderAdapter && ((PinnedHeaderAdapter) adapter).hasPinnedHeaders()) {
            return (PinnedHeaderAdapter) adapter;
        }
        return null;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        updateHeader(firstVisibleItem, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A selection made with the keyboard scrolls without a touch; the header follows it.
        updateHeader(list.getFirstVisiblePosition(), list.getCount());
        if (selectedListener != null) {
            selectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        if (selectedListener != null) {
            selectedListener.onNothingSelected(parent);
        }
    }

    /**
     * Chooses the pinned title for the first visible row and works out how far the following
     * header row pushes it up.
     */
    private void updateHeader(final int firstVisibleItem, final int totalItemCount) {
        final PinnedHeaderAdapter pinned = pinnedAdapter();
        if (pinned == null || totalItemCount <= 0 || firstVisibleItem < 0) {
            headerVisible = false;
            return;
        }
        final View previous = headerView;
        headerView = pinned.getSectionView(firstVisibleItem, headerView, list);
        if (headerView != previous || headerView.isLayoutRequested()) {
            measureHeader();
        }
        nextSectionPosition = -1;
        pinned.configurePinnedHeader(this, firstVisibleItem);
        headerOffset = 0;
        final int headerHeight = headerView.getMeasuredHeight();
        final int childIndex = nextSectionPosition - firstVisibleItem;
        if (nextSectionPosition > firstVisibleItem && childIndex < list.getChildCount()) {
            final int nextTop = list.getChildAt(childIndex).getTop() - list.getPaddingTop();
            if (nextTop < headerHeight) {
                headerOffset = nextTop - headerHeight;
            }
        }
        headerVisible = true;
        list.invalidate();
    }

    private void measureHeader() {
        final int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        final ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        final int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headerView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY), heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    /** Called from the list's onLayout: a new size means the header is measured again. */
    public void layout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (headerView != null && (changed || headerView.getWidth() == 0)) {
            measureHeader();
        }
    }

    /** The pinned header hides the top edge, so no fading edge is drawn under it. */
    public float adjustTopFadingEdge(final float strength) {
        return headerVisible ? 0f : strength;
    }

    /** Before the rows are drawn: the header sizes itself to the list if it has not yet. */
    public void drawBefore(final Canvas canvas) {
        if (headerVisible && headerView != null && headerView.getWidth() == 0) {
            measureHeader();
        }
    }

    /** After the rows: the header is painted over them, below the top padding. */
    public void drawAfter(final Canvas canvas) {
        if (!headerVisible || headerView == null) {
            return;
        }
        final int save = canvas.save();
        canvas.translate(list.getPaddingLeft(), list.getPaddingTop() + headerOffset);
        canvas.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
        headerView.draw(canvas);
        canvas.restoreToCount(save);
    }
}
