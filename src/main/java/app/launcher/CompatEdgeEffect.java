package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.EdgeEffect;

/**
 * The glow GlowListView puts in place of the list's own on Lollipop and later. The framework
 * glow takes android:colorEdgeEffect, which the launcher's AppCompat themes leave at the platform
 * default; this one takes the theme's AppCompat colorAccent when the theme sets one, so the
 * overscroll matches the rest of the screen.
 */
public class CompatEdgeEffect extends EdgeEffect {

    public CompatEdgeEffect(final Context context) {
        super(context);
        final TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        try {
            if (a.hasValue(0)) {
                setColor(a.getColor(0, getColor()));
            }
        } finally {
            a.recycle();
        }
    }
}
