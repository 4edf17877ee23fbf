/*
 * Adds extra left and right padding on top of whatever padding is set, while getPaddingLeft and
 * getPaddingRight report the padding without the extras. setExtraPadding reads the reported
 * padding before swapping the extras, so a new extra replaces the old one instead of stacking.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExtraPaddingFrameLayout extends FrameLayout {
	private int leftExtra = 0;
	private int rightExtra = 0;
	
	public ExtraPaddingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setExtraPadding(int left, int right) {
		int origLeft = getPaddingLeft();
		int origRight = getPaddingRight();
		leftExtra = left;
		rightExtra = right;
		// Example: padding 10 with extra 5 gives an actual 15; a new extra of 8 gives 18, not 23.
		setPadding(origLeft, getPaddingTop(), origRight, getPaddingBottom());
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left+leftExtra, top, right+rightExtra, bottom);
	}
	
	@Override
	public int getPaddingLeft() {
		return super.getPaddingLeft()-leftExtra;
	}
	
	@Override
	public int getPaddingRight() {
		return super.getPaddingRight()-rightExtra;
	}
}
