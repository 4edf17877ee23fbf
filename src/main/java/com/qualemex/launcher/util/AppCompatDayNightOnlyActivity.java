/*
 * Forces the activity's night-mode resource qualifier to match the app-wide default night mode
 * before the platform creates the activity. It then re-applies any theme chosen earlier, so that
 * theme resolves against the updated configuration. The theme id is recorded by setTheme, so a
 * subclass must call setTheme before super.onCreate for the reapply to happen.
 */
package com.qualemex.launcher.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import android.support.v7.app.AppCompatDelegate;

public abstract class AppCompatDayNightOnlyActivity extends Activity {
    /**
     * Zero means setTheme was never called, so onCreate skips reapplying a theme.
     */
    private int themeResId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int mode = AppCompatDelegate.getDefaultNightMode();
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        boolean configApplied = false;
        int uiModeNight = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // mode 2 forces night
        int newUiModeNight = (mode == 2)
                ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO;
        if (uiModeNight != newUiModeNight) {
            // Clears only the night bits, keeping the other uiMode bits intact, then sets the
            // chosen night value.
            config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            config.uiMode |= newUiModeNight;
            res.updateConfiguration(config, null);
            configApplied = true;
        }
        if (configApplied && themeResId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                onApplyThemeResource(getTheme(), themeResId, false);
            else
                setTheme(themeResId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        this.themeResId = resid;
    }
}
