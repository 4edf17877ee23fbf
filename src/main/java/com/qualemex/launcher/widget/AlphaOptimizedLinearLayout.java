package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children do not overlap, so fading it (the search bar and its weather part
 * fade in and out) draws each child with the alpha directly instead of through an offscreen layer.
 */
public class AlphaOptimizedLinearLayout extends LinearLayout {

    public AlphaOptimizedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaOptimizedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
