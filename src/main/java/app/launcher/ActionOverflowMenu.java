/*
 * Popup list sheet that sizes itself to its widest row and keeps only one popup open per activity.
 * Each measureContent call first registers the menu with ActivityPopupRegistry, which dismisses
 * any popup already stored for the same activity, and onDismiss removes the entry again. The
 * adapter given to setAdapter is kept so the width pass can measure its rows.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class ActionOverflowMenu extends ActionSheet implements ActivityPopupRegistry.DismissCallback {
	private Context context;
	private FrameLayout frame;
	private ListAdapter adapter = null;

	public static ActionOverflowMenu create(Context context, boolean overflow) {
		return overflow ? new ActionOverflowMenu(context, (AttributeSet)null, R.attr.actionOverflowMenuStyle) : new ActionOverflowMenu(context, (AttributeSet)null, R.attr.popupMenuStyle);
	}

	private ActionOverflowMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	public void measureContent() {
		ActivityPopupRegistry.register(this.context, this);
		// The width pass runs only when the width parameter is -2, and setAdapter must have been
		// called first. Rows are measured with zero-size specs, one row view is reused while the
		// view type stays the same, and the loop stops at the cap. Example: a 1080 px wide screen
		// gives a cap of at least 540, so rows of 200, 320 and 600 end the loop at 600 with width
		// 540.
		if(this.getWidthParam() == -2) {
			int windowPadding = BuildVersionFlags.isLollipop?0: DimenUtils.dpToPx(16);
			ListAdapter adapter = this.adapter;
			int wspec = View.MeasureSpec.makeMeasureSpec(0, 0);
			int hspec = View.MeasureSpec.makeMeasureSpec(0, 0);
			int count = adapter.getCount();
			int type = 0;
			View view = null;
			int width = 0;
			Resources res = this.context.getResources();
			int menuMaxWidth = Math.max(res.getDisplayMetrics().widthPixels / 2, res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));

			for(int i = 0; i < count; ++i) {
				int positionType = adapter.getItemViewType(i);
				if(positionType != type) {
					type = positionType;
					view = null;
				}

				// One FrameLayout is created on first use and reused as the parent passed to
				// getView.
				if(this.frame == null) {
					this.frame = new FrameLayout(this.context);
				}

				view = adapter.getView(i, view, this.frame);
				view.measure(wspec, hspec);
				int itemWidth = view.getMeasuredWidth();
				if(itemWidth >= menuMaxWidth) {
					width = menuMaxWidth;
					break;
				}

				if(itemWidth > width) {
					width = itemWidth;
				}
			}

			this.setContentWidth(windowPadding + width);
		}

		super.measureContent();
	}

	@Override
	public void onDismiss() {
		ActivityPopupRegistry.unregister(this.context, this);
		super.onDismiss();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}
}
