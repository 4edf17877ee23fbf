package app.launcher;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Icon sizes other than the default are a paid feature: without the licence a stored size falls
 * back to 100 %, except the dock's 80 %.
 */
@RunWith(RobolectricTestRunner.class)
public class CellIconSpecsTest {
    @Test
    public void iconSizeStaysLockedWithoutLicence() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("desktop_icon_size", 150).putInt("dock_icon_size", 80).commit();
        final CellIconSpecs desktop = new CellIconSpecs();
        desktop.loadFromPreferences(prefs, "desktop");
        final CellIconSpecs dock = new CellIconSpecs();
        dock.loadFromPreferences(prefs, "dock");
        assertEquals(1.0f, desktop.iconScale, 0f);
        assertEquals(0.8f, dock.iconScale, 0f);
    }
}
