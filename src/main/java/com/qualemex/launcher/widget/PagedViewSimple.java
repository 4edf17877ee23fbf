/*
 * A paged view with empty page callbacks that moves focus to the page it scrolls to and reports
 * scroll progress to an optional tab listener. Each scroll offset change is turned into a page
 * index and a fractional progress, then passed to tabScrollListener.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.launcher.PagedView;
import app.launcher.ProgressListener;

public class PagedViewSimple extends PagedView {

    public PagedViewSimple(Context context) {
        this(context, null);
    }

    public PagedViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFirstLayout = false;
        initPages();
        mCurrentPage = 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        computeScroll();
    }
    

    @Override
    public void onScrollFinished() {

    }

    @Override
    public void onPageChanged(int toPage, boolean dragging) {

    }

    /**
     * Guards scrollToPage against re-entry. A nested call made while a scroll is already being
     * handled, such as one triggered by the requestFocus below, returns without doing anything.
     */
    private boolean inFocusScroll = false;

    @Override
    public void scrollToPage(int page, int duration) {
        if (!inFocusScroll) {
            inFocusScroll = true;

            try {
                super.scrollToPage(page, duration);
                View child = getChildAt(page);
                if (child != null) {
                    child.requestFocus();
                }
            } finally {
                // Cleared in finally, so an exception cannot leave every later scroll ignored.
                inFocusScroll = false;
            }
        }
    }
    private ProgressListener tabScrollListener;

    public void setTabScrollListener(ProgressListener progressListener) {
        tabScrollListener = progressListener;
    }

    @Override
    protected void onScrollOffsetChanged(int offset) {
        super.onScrollOffsetChanged(offset);

        if (tabScrollListener != null && getPageCount() > 0) {
            int position = 0;
            float offsetPercent = 0;

            // The loop is bounded by the child count, while the guard above checks getPageCount.
            int count = getChildCount();
            // For a positive offset, position becomes the first page whose progress lies strictly
            // between -1 and 1. For an offset of 0 or below, position stays 0 and uses page 0's
            // progress.
            if (offset > 0) {
                // falls back to the last page when none is within one page of the offset
                for (int i = 0; i < count; i++) {
                    offsetPercent = getScrollProgress(offset, getPageAt(i), i, false);
                    position = i;
                    if (offsetPercent > -1 && offsetPercent < 1) {
                        break;
                    }
                }
            } else {
                offsetPercent = getScrollProgress(offset, getPageAt(0), 0, false);
            }

            tabScrollListener.onProgress(position, offsetPercent);
        }
    }
}
