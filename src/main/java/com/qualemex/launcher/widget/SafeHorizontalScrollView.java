/*
 * Keeps setOverScrollMode from failing. If the superclass throws OutOfMemoryError or
 * Resources.NotFoundException, the error is logged and over-scroll is set to OVER_SCROLL_NEVER
 * instead.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.launcher.ErrorLogger;

public class SafeHorizontalScrollView extends HorizontalScrollView {

    public SafeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch(OutOfMemoryError e) {
			ErrorLogger.log(e);
            super.setOverScrollMode(OVER_SCROLL_NEVER);
        } catch(Resources.NotFoundException e) {
			ErrorLogger.log(e);
            super.setOverScrollMode(OVER_SCROLL_NEVER);
        }

    }

}
