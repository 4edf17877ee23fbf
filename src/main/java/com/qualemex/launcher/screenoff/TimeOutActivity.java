/*
 * Darkens the window, hides the navigation bar and sets the system-wide screen-off timeout to one
 * second. onCreate saves the previous timeout, and onPause writes it back and finishes the
 * activity, so any pause ends it.
 */
package com.qualemex.launcher.screenoff;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.qualemex.launcher.util.PoisonAppCompatDayNightOnlyActivity;

public class TimeOutActivity extends PoisonAppCompatDayNightOnlyActivity {

    /**
     * Integer.MIN_VALUE means no timeout was read, because getInt returns this default when the
     * setting is missing. In that case onPause restores nothing.
     */
    private int originalTimeout = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().screenBrightness = 0.0f;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        originalTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.MIN_VALUE);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onPause() {
        super.onPause();
        if (originalTimeout != Integer.MIN_VALUE) Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, originalTimeout);
        finish();
    }
}
