/*
 * Lays children out as a normal LinearLayout but draws them in reverse, so earlier children appear
 * on top of later ones where they overlap.
 */
package com.qualemex.launcher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ReverseDrawOrderLinearLayout extends LinearLayout {

    public ReverseDrawOrderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawOrder();
    }

    public ReverseDrawOrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawOrder();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReverseDrawOrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawOrder();
    }
    

    private void initDrawOrder() {
        // Without this flag the framework never consults getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Maps drawing step i to child childCount - i - 1. With 3 children, child 2 is drawn first
        // and child 0 last.
        return childCount - i - 1;
    }
}
