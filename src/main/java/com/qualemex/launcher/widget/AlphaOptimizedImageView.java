package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws straight with its alpha instead of through an offscreen layer: the
 * drawer search bar's icons fade in and out with the bar, and an icon has nothing that overlaps.
 */
public class AlphaOptimizedImageView extends ImageView {

    public AlphaOptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaOptimizedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
