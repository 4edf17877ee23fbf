/*
 * Extracts the night bits of a configuration's uiMode, e.g. 0x21 gives 0x20, UI_MODE_NIGHT_YES.
 */
package app.launcher;

import android.content.res.Configuration;

public class NightModeUtils {
    public static int nightModeOf(Configuration configuration) {
        return configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
