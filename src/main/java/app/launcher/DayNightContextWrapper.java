/*
 * Wraps a context with one fixed theme and switches its resources between day and night by
 * rewriting the night bits of the resources' Configuration, then reapplying that theme so themed
 * values follow the new mode. setNightMode translates the -1/1/2 mode into those bits; setTheme is
 * refused, so the theme passed to the constructor stays in force.
 */
package app.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;

import com.android.launcher3.Launcher;

public class DayNightContextWrapper extends ContextThemeWrapper {
    /**
     * Kept so applyNightMode can reapply the same style after each change.
     */
    private final int themeResId;

    public DayNightContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }

    private Launcher launcher = null;

    public Launcher getLauncher() {
        return launcher;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    // nightMode: -1 follow system, 1 day, 2 night
    public void setNightMode(int nightMode) {
        switch (nightMode) {
            case -1:
                applyNightMode(Configuration.UI_MODE_NIGHT_UNDEFINED);
                return;
            case 1:
                applyNightMode(Configuration.UI_MODE_NIGHT_NO);
                return;
            case 2:
                applyNightMode(Configuration.UI_MODE_NIGHT_YES);
                return;
            default:
                throw new IllegalStateException("Invalid AppCompatNightMode " + nightMode);
        }
    }

    public void applyNightMode(int uiMode) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        final int currentUiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Clears only the night bits and ORs in the new ones, keeping the rest; for example 0x21
        // (normal, night) set to UI_MODE_NIGHT_NO (0x10) gives 0x11.
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | uiMode;
        resources.updateConfiguration(configuration, null);
        // The theme is applied again so themed attributes resolve for the new mode; the older path
        // applies the style to the existing theme directly.
        if (Build.VERSION.SDK_INT >= 23) {
            onApplyThemeResource(getTheme(), themeResId, /* first= */ false);
        } else {
            // Else, we'll apply the theme style directly
            getTheme().applyStyle(themeResId, true);
        }
    }

    @Override
    public void setTheme(int resId) {
        throw new IllegalAccessError("DayNightContextWrapper does not support setTheme");
    }

}
