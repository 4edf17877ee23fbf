package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The strip across the top of the home screen that holds the launcher's own search bar. A search
 * bar restyled inside it asks the launcher's SearchBarController to fit the strip to the new
 * style, where a bar inside a search-bar widget pads the widget itself.
 */
public class SearchDropTargetBar extends FrameLayout {
    public SearchDropTargetBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchDropTargetBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
