/*
 * Builds the desktop settings screen from preferences_desktop and adjusts entries to the device
 * and stored state before wiring them to the inherited preferenceChangeListener. On large tablets
 * the width and height margin lists gain an AUTO value, and the two lists keep it in step. The
 * scroll indicator entry shows a preview icon for the chosen style. The auto-add-shortcuts switch
 * reads and writes the enabled state of NewAppShortcutReceiver's component rather than a stored
 * value. The Play Store settings entry is removed on API 26 and later, when the Play Store is not
 * installed, or when its add-to-homescreen flag reads 0.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.Log;

import com.qualemex.launcher.NewAppShortcutReceiver;
import com.qualemex.launcher.preferences.widget.GridPickerPreference;
import com.qualemex.shared.preferences.SummaryListPreference;
import com.qualemex.shared.preferences.SwitchCompatPreference;

import app.launcher.LauncherAppState;
import app.launcher.BadgePrefs;

public class DesktopPreferences extends NovaPreferenceFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_desktop);

        SummaryListPreference scroll = (SummaryListPreference) findPreference("scroll_effect");
        // When unreadCountActive is set, the scroll effect list uses the pref_scroll_effect_prime
        // entries.
        if (BadgePrefs.DEFAULT.unreadCountActive) scroll.setEntriesRes(R.array.pref_scroll_effect_prime);

        final SummaryListPreference dmw = (SummaryListPreference) findPreference("desktop_width_margin");
        final SummaryListPreference dmh = (SummaryListPreference) findPreference("desktop_height_margin");
        if (LauncherAppState.getInstance().isLargeTablet()) {
            dmw.setEntriesRes(R.array.pref_desktop_margin_auto);
            dmw.setEntryValuesRes(R.array.pref_desktop_margin_auto_values);
            // AUTO applies to both margins or neither. Choosing AUTO for width also sets height to
            // AUTO. Choosing any other width while height is AUTO drops height to NONE. The shared
            // listener is still told about the original change.
            dmw.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override public boolean onPreferenceChange(Preference preference, Object o) {
                    if ("AUTO".equals(o))
                        dmh.setValue("AUTO");
                    else if ("AUTO".equals(dmh.getValue()))
                        dmh.setValue("NONE");
                    preferenceChangeListener.onPreferenceChange(preference, o);
                    return true;
                }
            });
            dmh.setEntriesRes(R.array.pref_desktop_margin_auto);
            dmh.setEntryValuesRes(R.array.pref_desktop_margin_auto_values);
            // Same rule as the width listener with the roles swapped: AUTO here forces width to
            // AUTO, and leaving AUTO resets an AUTO width to NONE.
            dmh.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override public boolean onPreferenceChange(Preference preference, Object o) {
                    if ("AUTO".equals(o))
                        dmw.setValue("AUTO");
                    else if ("AUTO".equals(dmw.getValue()))
                        dmw.setValue("NONE");
                    preferenceChangeListener.onPreferenceChange(preference, o);
                    return true;
                }
            });
        } else {
            // Other devices keep the default margin lists and report changes straight to the
            // shared listener.
            dmw.setOnPreferenceChangeListener(preferenceChangeListener);
            dmh.setOnPreferenceChangeListener(preferenceChangeListener);
        }

        GridPickerPreference grid = (GridPickerPreference) findPreference("desktop_grid");
        // With big_grid_size on, the grid picker allows up to 16 by 16 cells.
        if (BadgePrefs.DEFAULT.prefs.getBoolean("big_grid_size", false))
            grid.setMaxValues(16, 16);

        SummaryListPreference si = (SummaryListPreference) findPreference("desktop_scroll_indicator");
        setScrollIndicatorIcon(si, BadgePrefs.DEFAULT.desktopScrollIndicator);
        si.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object o) {
                // The new value arrives as the enum constant's name. valueOf throws for any string
                // that is not a ScrollIndicator name, so the XML entry values must match those
                // names.
                BadgePrefs.SettingsTypes.ScrollIndicator s = BadgePrefs.SettingsTypes.ScrollIndicator.valueOf((String)o);
                setScrollIndicatorIcon(preference, s);
                preferenceChangeListener.onPreferenceChange(preference, o);
                return true;
            }
        });

        final PackageManager packageManager = getActivity().getPackageManager();
        SwitchCompatPreference sc = (SwitchCompatPreference) findPreference("auto_add_shortcuts");
        // The switch mirrors the receiver component and is checked only when its state is
        // explicitly ENABLED. A component left in its default state therefore shows as unchecked.
        sc.setChecked(packageManager.getComponentEnabledSetting(NewAppShortcutReceiver.component)
            == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        sc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object o) {
                boolean success = true;
                boolean i = (Boolean) o;
                try {
                    // DONT_KILL_APP keeps the launcher process running while the component state
                    // changes. If the call throws, returning false rejects the change so the
                    // switch keeps its old state.
                    packageManager.setComponentEnabledSetting(
                        NewAppShortcutReceiver.component,
                        i ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                          : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    success = false;
                }
                return success;
            }
        });

        PreferenceCategory autoAddShortcutsCategory = (PreferenceCategory) findPreference("auto_add_shortcuts_category");

        Preference playPreference = findPreference("play_settings");
        // On API 26 and later the entry is removed from whichever group holds it. Below that, it
        // stays only when the Play Store package exists and isAddToHomescreenEnabled returns true.
        if (Build.VERSION.SDK_INT >= 26) {
            playPreference.getParent().removePreference(playPreference);
        } else {
            try {
                packageManager.getPackageInfo("com.android.vending", 0);
                if (isAddToHomescreenEnabled())
                    playPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override public boolean onPreferenceClick(Preference preference) {
                            // Opens the Play Store's settings activity by class name in a new,
                            // cleared task. If that fails, the fallback in the catch launches the
                            // store's main activity instead.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setClassName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                // Fall back to the Play Store's launcher activity
                                intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.setPackage("com.android.vending");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                else autoAddShortcutsCategory.removePreference(playPreference);
            } catch (PackageManager.NameNotFoundException nnfe) {
                autoAddShortcutsCategory.removePreference(playPreference);
            }
        }

        // These keys need only the shared listener. A key missing from the XML is skipped rather
        // than failing.
        String[] toListen = new String[] {
            "qsb_enabled",
            "desktop_infinite_scroll",
            "wallpaper_scrolling",
            "dock_show_shadow",
            "desktop_scroll_indicator_color",
            "desktop_grid"
        };
        for (String key: toListen) {
            Preference pref = findPreference(key);
            if (pref != null)
                pref.setOnPreferenceChangeListener(preferenceChangeListener);
        }
    }

    /**
     * Maps the indicator style to its preview drawable and clears the summary. Any style without a
     * preview gets the none string as its summary and no icon.
     */
    private void setScrollIndicatorIcon(Preference p, BadgePrefs.SettingsTypes.ScrollIndicator o) {
        int icon;
        switch (o) {
        case CIRCLE:
            icon = R.drawable.pref_scroll_indicator_circle_preview;
            break;
        case LINE:
            icon = R.drawable.pref_scroll_indicator_line_preview;
            break;
        case DOT:
            icon = R.drawable.pref_scroll_indicator_dot_preview;
            break;
        default:
            icon = 0;
        }
        if (icon == 0) {
            p.setSummary(R.string.none);
            p.setIcon(R.drawable.empty);
            p.setIcon(null);
        } else {
            p.setIcon(getActivity().getResources().getDrawable(icon));
            p.setSummary(null);
        }
    }

    /**
     * Reads the value column of the first row from the Play Store's add-to-homescreen provider,
     * where nonzero means on. No row, a missing column, a null cursor or any other exception falls
     * through to true, so only an explicit 0 turns the entry off. The cursor is closed in finally,
     * even on the early return.
     */
    public boolean isAddToHomescreenEnabled() {
        Cursor addToHomescreenCursor = null;
        try {
            addToHomescreenCursor = getActivity().getContentResolver().query(
                    Uri.parse("content://com.android.vending.addtohomescreen"), null, null, null, null);
            if (addToHomescreenCursor.moveToNext()) {
                return addToHomescreenCursor.getInt(addToHomescreenCursor.getColumnIndexOrThrow("value")) != 0;
            }
        } catch (Exception e) {
            Log.d("NovaPreference", "Error reading add to homescreen preference", e);
        } finally {
            if (addToHomescreenCursor != null) {
                addToHomescreenCursor.close();
            }
        }
        return true;
    }
}
