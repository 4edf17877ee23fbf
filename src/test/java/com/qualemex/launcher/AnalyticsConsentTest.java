package com.qualemex.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The analytics consent: the "analytics_enabled" setting reaches the analytics SDK's collection
 * switch when the launcher starts on a changed system, as LauncherAppState hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConsentTest {
    private Context context;

    @Before
    public void dropAnalytics() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.save(context);
        // The SDK's instance is process-wide; each test has a new application.
        final Field instance = FirebaseAnalytics.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Consent off, then on, each reaches setAnalyticsCollectionEnabled on the next start. */
    @Test
    public void analyticsSettingReachesCollectionSwitch() throws Exception {
        // The first run, which stores the system's density and the preference version.
        LauncherDriver.start();
        startOnChangedSystem(false);
        assertFalse(collectionSwitch().getBoolean("measurement_enabled", true));

        startOnChangedSystem(true);
        assertTrue(collectionSwitch().getBoolean("measurement_enabled", false));
    }

    /** Sets the consent and a screen density other than the stored one, then starts the launcher. */
    private void startOnChangedSystem(final boolean analyticsEnabled) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("analytics_enabled", analyticsEnabled)
                .putInt("system_dpi", 1)
                .commit();
        LauncherDriver.start();
    }

    private SharedPreferences collectionSwitch() {
        return context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
    }
}
