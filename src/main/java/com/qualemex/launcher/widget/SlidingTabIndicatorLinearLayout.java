/*
 * Hosts tab views in a LinearLayout and draws a TabStripIndicator beneath them, built from the
 * ScrollIndicator styled attributes.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualemex.launcher.R;
import app.launcher.TabStripIndicator;

public class SlidingTabIndicatorLinearLayout extends LinearLayout {

    final private TabStripIndicator indicator;

    public SlidingTabIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollIndicator,
                0, 0);
        indicator = new TabStripIndicator(this, a);
        // Recycled right after construction, so the indicator can use the array only inside its
        // constructor.
        a.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The tab children exist only once inflation finishes, so the indicator looks them up
        // here.
        indicator.findTabViews();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so the tabs paint over the indicator.
        indicator.drawIndicator(canvas);
        super.dispatchDraw(canvas);
    }

    public TabStripIndicator getIndicator() {
        return indicator;
    }
}
