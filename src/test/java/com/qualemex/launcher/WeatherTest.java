package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.contextmanager.WeatherServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

/**
 * The weather on the search bar: with the bar's weather switched on, the launcher asks the
 * Awareness service of the Play services app (here its stand-in, reading a local file) for the
 * weather, shows the reading in the unit chosen and keeps it for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Test
    public void barShowsServiceReadingInChosenUnit() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SavedHomeScreen.save(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("qsb_style", "M_MONO:ROUNDRECT:#fff7f7f7:56:WEATHER").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The host's part: the Play services app answers the bind to its Awareness service.
        final File reading = new File(app.getFilesDir(), "weather.properties");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.contextmanager.service.ContextManagerService.START")
                        .setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "ContextManagerService"),
                new WeatherServiceStandIn(reading));

        ActivityController<NovaLauncher> controller = LauncherDriver.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weather_units", "CELSIUS").commit();
        LauncherDriver.runFor(100);
        assertEquals("?", weatherText(controller));

        try (FileWriter writer = new FileWriter(reading)) {
            writer.write("celsius=21.4\nconditions=rainy,windy\nhumidity=80\n");
        }
        controller.pause().stop().destroy();
        controller = LauncherDriver.start();
        final TextView weather = controller.get().findViewById(R.id.qsb_weather_small);
        assertEquals("21°C", weather.getText().toString());
        assertEquals(R.drawable.ic_weather_rainy,
                shadowOf(weather.getCompoundDrawablesRelative()[0]).getCreatedFromResId());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weather_units", "FAHRENHEIT").commit();
        LauncherDriver.runFor(100);
        assertEquals("71°F", weatherText(controller));

        // The reading was stored: with the service out of weather, the bar keeps showing it.
        reading.delete();
        controller.pause().stop().destroy();
        assertEquals("71°F", weatherText(LauncherDriver.start()));
    }

    /** With the bar's weather off, the weather stays hidden and the service is never bound. */
    @Test
    public void weatherOffBindsNoService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SavedHomeScreen.save(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        assertEquals(View.GONE, controller.get().findViewById(R.id.qsb_weather_small).getVisibility());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private static String weatherText(ActivityController<NovaLauncher> controller) {
        return ((TextView) controller.get().findViewById(R.id.qsb_weather_small)).getText().toString();
    }
}
