package app.launcher;

import android.util.DisplayMetrics;

public final class DensityUtils {
    // A non-zero dp value never rounds down to zero pixels; it keeps its sign.
    public static final int dpToPx(DisplayMetrics dm, int dp) {
        // Adds 0.5, then truncates toward zero. For example, 3dp at density 1.5 gives 4.5 + 0.5,
        // which is 5px.
        int px = (int)(dp * dm.density + 0.5f);
        if (px == 0) {
            if (dp == 0) px = 0;
            else if (dp > 0) px = 1;
            else if (dp < 0) px = -1;
        }
        return px;
    }
}
