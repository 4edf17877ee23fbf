/*
 * Fast-scroll recycler view for expandable lists that maps a scrollbar fraction to a flat adapter
 * position, and that position to a group index. getSectionName also scrolls the grid layout
 * manager to match the fraction, so asking for a section name moves the list. fillScrollInfo
 * records the adapter position, decorated top and height of the first attached child into one
 * reused ScrollInfo, which getSectionName and onScrollStateChanged both read. The adapter must be
 * an ExpandableRecyclerAdapter that also provides section names, and the layout manager an
 * AppGridLayoutManager.
 */
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.SimpleFastScrollRecyclerView;

import app.launcher.AppGridLayoutManager;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;

/**
 * Fast scrolling recycler view for expandable adapters. Section names are taken from the group
 * of the nearest child item.
 */
public class ExpandableFastScrollRecyclerView extends SimpleFastScrollRecyclerView
{
	/**
	 * Reused on every call; fillScrollInfo overwrites all three fields each time.
	 */
	private ScrollInfo scrollInfo = new ScrollInfo();

	public ExpandableFastScrollRecyclerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExpandableFastScrollRecyclerView(final Context context, final AttributeSet attrs,
	                                        final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public String getSectionName(final float position)
	{
		final int itemCount = getAdapter().getItemCount();
		// An empty adapter returns an empty name before any cast or scroll takes place.
		if (itemCount == 0)
		{
			return "";
		}
		final ExpandableRecyclerAdapter eAdapter = (ExpandableRecyclerAdapter) getAdapter();

		// Find the section
		refreshScrollState();
		fillScrollInfo(scrollInfo);
		// Example: fraction 0.5 with 40 items gives flat position 20.
		final float unroundedPosition = position * itemCount;
		final int positionOffset = computeScrollOffset(itemCount, scrollInfo.height);
		// The layout goes to position 0 with a negative offset proportional to the fraction of the
		// computed scroll range, so the list follows the thumb.
		final int offsetY = -(int) (positionOffset * position);
		((AppGridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, offsetY);
		// At fraction 1 the product equals itemCount, one past the last index, so it is pulled
		// back by one.
		final int actualRoundedPosition = (int) (position == 1f ? unroundedPosition - 1 : unroundedPosition);

		// Walk back to the nearest child item and use its group as the section
		int section = 0;
		// The backward scan stops at the first ParentWrapper entry at or before the position; if
		// there is none, section stays 0, the first group.
		for(int i = actualRoundedPosition; i>=0; --i) {
			Object item = eAdapter.mItemList.get(i);
			if(!(item instanceof ParentWrapper)) continue;

			ParentWrapper childItem = (ParentWrapper) item;
			// indexOf turns the wrapper's parent item into its index in the parent list, which is
			// the index the section name provider expects.
			section = eAdapter.getParentItemList().indexOf(childItem.getParentListItem());
			break;
		}

		return ((SimpleFastScrollRecyclerView.SectionNameProvider) getAdapter()).getSectionName(section);
	}

	@Override
	public void onScrollStateChanged(final int newState)
	{
		// Without items or without a valid top child the scroll position is reset
		if (getAdapter() != null)
		{
			final int itemCount = getAdapter().getItemCount();
			if (itemCount == 0)
			{
				// The scroller gets -1, -1 instead of a computed thumb position when the list is
				// empty or the top child has no adapter position.
				fastScroller.setScrollPosition(-1, -1);
				return;
			}

			fillScrollInfo(scrollInfo);
			if (scrollInfo.position < 0)
			{
				fastScroller.setScrollPosition(-1, -1);
				return;
			}

			adjustScrollInfo(scrollInfo, itemCount);
		}
	}

	@Override
	protected void fillScrollInfo(ScrollInfo out) {
		// All fields start at -1, so callers see a negative position when there is no adapter or
		// no items.
		out.position = -1;
		out.offset = -1;
		out.height = -1;
		if (getAdapter() == null || getAdapter().getItemCount() == 0) {
			return;
		}

		final View topChild = getChildAt(0);
		out.position = getChildPosition(topChild);
		out.offset = getLayoutManager().getDecoratedTop(topChild);
		out.height = topChild.getHeight();
	}

	@Override
	protected int getAvailableScrollBarHeight()
	{
		// The track length excludes both paddings and the thumb, so the thumb's top can move over
		// exactly this many pixels.
		return getHeight() - getPaddingTop() - getPaddingBottom() - fastScroller.getThumbHeight();
	}
}
