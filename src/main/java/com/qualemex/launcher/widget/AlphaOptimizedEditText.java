package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that draws straight with its alpha instead of through an offscreen layer, as the
 * drawer search field fades with its bar.
 */
public class AlphaOptimizedEditText extends EditText {

    public AlphaOptimizedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaOptimizedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
