/*
 * Applies the medium sans-serif typeface on builds where BuildVersionFlags.isLollipop is false, to
 * text views whose styled fontFamily attribute is exactly "sans-serif-medium". Each constructor
 * runs applyFontFamily after the superclass has finished its own styling, so the typeface set here
 * takes effect.
 */
package com.qualemex.launcher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.launcher.BuildVersionFlags;
import app.launcher.TypefaceUtils;

public class FontFamilyTextView extends TextView {

    public FontFamilyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontFamilyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyFontFamily(this, attrs, defStyle, 0);
    }

    @TargetApi(21) public FontFamilyTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFontFamily(this, attrs, defStyleAttr, defStyleRes);
    }

    final static int[] FONT_FAMILY_ATTRS = new int[] {
        android.R.attr.fontFamily,
    };

    /**
     * Resolves fontFamily from the XML attributes first, then the default style attribute, then
     * the style resource. Index 0 of the TypedArray matches the single entry in FONT_FAMILY_ATTRS.
     */
    static void applyFontFamily(TextView tv, AttributeSet attrs, int defStyle, int defStyleRes) {
        Context context = tv.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, FONT_FAMILY_ATTRS,
                                                      defStyle, defStyleRes);
        String fontFamily = a.getString(0);

        if (!TextUtils.isEmpty(fontFamily) && !BuildVersionFlags.isLollipop &&
                "sans-serif-medium".equals(fontFamily)) {
            Typeface typeface = TypefaceUtils.getTypeface(tv.getContext(),
                                                        "sans-serif-medium",
                                                          Typeface.NORMAL);
            tv.setTypeface(typeface);
        }
        // Recycled only after the string has been read, since the array must not be used once
        // returned.
        a.recycle();
    }
}
