/*
 * Reports through isMeasuring whether the grid is inside its own onMeasure, by raising a flag
 * around the superclass measure pass.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.launcher.AutoGridView;
import app.launcher.EmptyMarker;

public class IsMeasuringGridView extends AutoGridView {
    private boolean measuring2 = false;

    EmptyMarker listener = null;

    public IsMeasuringGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before delegating, so any code reached from the superclass measure pass sees true.
        measuring2 = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring2 = false;
    }

    @Override
    public boolean isMeasuring() {
        return measuring2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
