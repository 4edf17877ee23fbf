/*
 * Gives a toolbar's title view the medium sans-serif typeface each time a non-empty title is set.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.launcher.TypefaceUtils;

public class FontFamilyToolbar extends Toolbar {

    public FontFamilyToolbar(Context context) {
        super(context);
    }

    public FontFamilyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontFamilyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    
    @Override
    public void setTitle(CharSequence title) {
        // Runs before the search, so the search sees the children as they are after the superclass
        // has applied the title.
        super.setTitle(title);

        if (!TextUtils.isEmpty(title)) {
            TextView tv = null;

            // Takes the first TextView among the direct children and leaves any others alone. If
            // there is none, nothing changes.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof TextView) {
                    tv = (TextView) view;
                    break;
                }
            }

            if (tv != null) {
                Typeface typeface = TypefaceUtils
                        .getTypeface(getContext(),
                                     "sans-serif-medium",
                                     Typeface.NORMAL);
                tv.setTypeface(typeface, 0);
            }
        }
    }
}
