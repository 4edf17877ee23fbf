/*
 * A horizontally scrolling tab strip that draws a TabStripIndicator under its children and hands
 * the view's alpha over to that indicator. The indicator reads its styled attributes at
 * construction and finds the tab views after inflation.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qualemex.launcher.R;
import app.launcher.TabStripIndicator;

public class SlidingTabIndicatorScrollView extends SafeHorizontalScrollView {

    final private TabStripIndicator indicator;

    public SlidingTabIndicatorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollIndicator,
                0, 0);
        indicator = new TabStripIndicator(this, a);
        a.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        indicator.findTabViews();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so the tabs paint over the indicator.
        indicator.drawIndicator(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // The indicator's answer tells the framework whether this view applies the given alpha
        // itself.
        return indicator.isEnabledAt(alpha);
    }

    @Override
    public void setAlpha(float alpha) {
        // super.setAlpha is never called, so the view's own alpha property is left untouched, and
        // getAlpha reports the indicator's value instead.
        indicator.setAlpha(alpha);
    }

    @Override
    public float getAlpha() {
        return indicator.getAlpha();
    }

    public TabStripIndicator getIndicator() {
        return indicator;
    }
}
