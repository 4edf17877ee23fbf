/*
 * Holds one child rotated by -90 degrees, measures it with the container's width and height
 * swapped, and centers it. Example: a 300 by 100 container measures the child at 100 by 300 and
 * lays it out from (100, -100) to (200, 200). Rotated about its center, the child then fills the
 * container.
 */
package app.launcher;

import android.view.View;
import android.view.ViewGroup;

public final class RotatedViewContainer extends ViewGroup {
	private final View child;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int parentMidX = this.getWidth() / 2;
		int parentMidY = this.getHeight() / 2;
		int childWidth = this.child.getMeasuredWidth();
		int childHeight = this.child.getMeasuredHeight();
		int childHalfWidth = childWidth / 2;
		int childHalfHeight = childHeight / 2;
		// Subtracting the half from the full size keeps odd sizes exact: a width of 101 spans 50
		// to the left of center and 51 to the right.
		this.child.layout(parentMidX - childHalfWidth, parentMidY - childHalfHeight, parentMidX + (childWidth - childHalfWidth), parentMidY + (childHeight - childHalfHeight));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), 1073741824), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), 1073741824));
		this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	public RotatedViewContainer(View child) {
		super(child.getContext());
		this.child = child;
		this.addView(this.child);
		this.child.setRotation(-90.0F);
		this.setClipChildren(false);
	}
}
