/*
 * Shows an indeterminate circular spinner by installing a CircularProgressDrawable as the view's
 * background. Its animation is tied to visibility: it runs while the view is VISIBLE and stops
 * otherwise. Every constructor builds the drawable the same way.
 */
package com.qualemex.launcher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.widget.CircularProgressDrawable;

public class MaterialProgressBar extends View {
    private CircularProgressDrawable progressDrawable;

    public MaterialProgressBar(Context context) {
        super(context);
        initDrawable();
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawable();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE stop the animation; only VISIBLE starts it again.
        if (visibility == VISIBLE) {
            progressDrawable.start();
        } else {
            progressDrawable.stop();
        }
    }

    private void initDrawable() {
        progressDrawable = new CircularProgressDrawable(getContext());
        progressDrawable.setStyle(0);
        // Seven opaque ARGB colors that the spinner cycles through.
        progressDrawable.setColorSchemeColors(0xfff44336,
                                              0xff9c27b0,
                                              0xff3f51b5,
                                              0xff03a9f4,
                                              0xff009688,
                                              0xff8bc34a,
                                              0xffff9800);
        // Sets full opacity and turns off the arrow head on the arc.
        progressDrawable.setAlpha(255);
        progressDrawable.setArrowEnabled(false);
        setBackground(progressDrawable);
        // Starts at once for a view created visible, since setVisibility may never be called for
        // it.
        if (getVisibility() == View.VISIBLE) {
            progressDrawable.start();
        }
    }
}
