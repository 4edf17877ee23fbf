/*
 * Small view helpers: an accessibility announcement guarded by API level and nulls, a color
 * darkener, and a reader for one boolean theme attribute.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class ViewUtils {
    @SuppressLint("NewApi")
    public static void announce(View v, CharSequence text) {
        // announceForAccessibility exists only from Jelly Bean, so older devices and null
        // arguments do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && v != null && text != null) {
            v.announceForAccessibility(text);
        }
    }

    public static int darkenColor(int i) {
        float[] hsv = new float[3];
        Color.colorToHSV(i, hsv);
        // Only brightness (HSV value) drops to 80%, keeping hue and saturation; a value of 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static boolean getThemeBoolean(Context ctx, int attr, boolean defValue) {
        TypedArray a = ctx.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defValue);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            a.recycle();
        }
    }

}
