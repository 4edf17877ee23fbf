/*
 * Hosts the quick search bar in a frame whose gravity is fixed at centre and whose position
 * weights never change. After inflation it finds its background and touch-feedback children and
 * applies the stored search bar style. Long presses on the background, or on direct children of
 * the touch-feedback layout, are routed back here. They clear the touch feedback and are passed on
 * to the listener set from outside.
 */
package com.qualemex.launcher.novawidget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.quicksearchbar.QsbFrameLayout;
import com.qualemex.launcher.widget.TouchFeedbackLinearLayout;

import app.launcher.DimenUtils;
import app.launcher.LauncherPrefs;
import app.launcher.PositionProvider;

public class QuickSearchBarWidget extends FrameLayout implements View.OnLongClickListener, PositionProvider {
    View.OnLongClickListener longClickListener;
    private QsbFrameLayout backgroundLayout;
    private TouchFeedbackLinearLayout touchFeedbackLayout;
    int layoutSize = -1;

    public QuickSearchBarWidget(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        layoutSize = DimenUtils.dpToPxExact(100);

        backgroundLayout = findViewById(R.id.qsb_base_background);
        touchFeedbackLayout = findViewById(R.id.qsb_base_touchfeedback);
        touchFeedbackLayout.setAllowIntercept(false);

        backgroundLayout.setPreference(LauncherPrefs.getInstance().qsbStyle);
    }

    public void setGravity(int gravity) {
        // Gravity is fixed; see getGravity()
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public void setLauncher(Launcher launcher) {
        backgroundLayout.setLauncher(launcher);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        longClickListener = l;

        // Assign this long click listener to the background layout
        backgroundLayout.setOnLongClickListener(this);
        // Only the direct children of the touch-feedback layout get this listener; views nested
        // deeper keep whatever long-click handling they already had.
        for (ViewGroup v: new ViewGroup[] { (ViewGroup) findViewById(R.id.qsb_base_touchfeedback) }) {
            for (int i = 0; i < v.getChildCount(); i++) {
                View child = v.getChildAt(i);

                child.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        touchFeedbackLayout.clearFeedback();

        // Passes this widget instead of the pressed child, so the outside listener always sees the
        // whole search bar as the source of the press.
        return longClickListener.onLongClick(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs before the children are laid out, so the background learns of the new bounds first.
        backgroundLayout.dispatchBoundsChange();

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The same array is returned on every call, giving equal weights of 1 and 1.
     */
    private final static float[] defaultWeights = {1f, 1f};
    @Override
    public float[] getPosition(Launcher launcher) {
        return defaultWeights;
    }
}
