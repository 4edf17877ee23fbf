/*
 * Lets callers ask, through isMeasuring, whether the list is in the middle of its own onMeasure
 * call.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IsMeasuringListView extends ListView {
    private boolean measuring = false;

    public IsMeasuringListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            // The finally block clears the flag even when measuring throws, so it cannot stay
            // true.
            measuring = false;
        }
    }

    public boolean isMeasuring() {
        return measuring;
    }
}
