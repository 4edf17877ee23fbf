/*
 * Builds the dock settings screen with a master switch above the list that writes dock_enable and
 * enables or disables the other top-level preferences. Most entries report changes to the
 * inherited preferenceChangeListener. The gesture hint is excluded from that toggling; onResume
 * shows it only while some gesture is bound to TOGGLE_DOCK, titled with that gesture's name.
 * Turning the dock on unchecks overlay and autoclose.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qualemex.launcher.preferences.widget.NumberPickerPreference;
import com.qualemex.launcher.preferences.widget.PreferenceHint;
import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.shared.preferences.SummaryListPreference;
import com.qualemex.shared.preferences.SwitchCompatPreference;

import app.launcher.LauncherAction;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;

public class DockPreferences extends NovaPreferenceFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Kept from onCreate for use by the master switch and onResume. The gesture hint must be held
     * here because it is detached from the screen when no gesture toggles the dock and re-added
     * later.
     */
    private SwitchCompatPreference overlayPreference;
    private SwitchCompatPreference autoclosePreference;
    private PreferenceHint gesturePreference;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_dock);

        final SwitchCompatPreference autoclose = (SwitchCompatPreference) findPreference("dock_autoclose");

        overlayPreference = (SwitchCompatPreference) findPreference("dock_overlay");
        autoclosePreference = autoclose;
        gesturePreference = (PreferenceHint) findPreference("dock_enable_gesture");

        SummaryListPreference margins = (SummaryListPreference) findPreference("dock_width_margin");

        NumberPickerPreference pref = (NumberPickerPreference) findPreference("dock_grid_cols");
        // With big_grid_size on, up to 16 dock columns can be chosen.
        if (BadgePrefs.DEFAULT.prefs.getBoolean("big_grid_size", false))
            pref.setMaxValue(16);

        findPreference(LauncherPrefs.getInstance().dockQsbPosition.getKey()).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object o) {
                // Choosing NONE for the dock search bar position also deletes the stored qsbStyle
                // before the shared listener decides the result.
                if (LauncherPrefs.DockQsbPosition.NONE.name().equals(o))
                    LauncherPrefs.getInstance().qsbStyle.delete();
                return DockPreferences.this.preferenceChangeListener.onPreferenceChange(preference, o);
            }
        });

        String[] toListen = new String[] {
            "dock_grid_cols",
            "dock_pages_count",
            "dock_show_divider",
            "dock_width_margin",
            "dock_height_margin",
            "dock_infinite_scroll",
            "dock_overlay",
        };
        for (String key: toListen) {
            Preference pref2 = findPreference(key);
            if (pref2 != null)
                pref2.setOnPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Shows the switch container from the inherited layout and pushes the list down by the
        // toolbar height, since both sit in a FrameLayout and would otherwise overlap.
        if (v != null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            View switcherContainer = v.findViewById(R.id.switcher_container);
            switcherContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lv.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            lv.setLayoutParams(lp);

            TintableSwitchCompat switchCompat = (TintableSwitchCompat) switcherContainer.findViewById(R.id.switcher);
            // The initial state comes from BadgePrefs.DEFAULT.dockEnable. The listener is attached
            // after setChecked, so this first update does not write dock_enable back. Tapping
            // anywhere in the container toggles the switch.
            switchCompat.setChecked(isDockEnabled());
            setPreferencesEnabled(isDockEnabled());
            switchCompat.setOnCheckedChangeListener(this);
            switcherContainer.setOnClickListener(v2 -> switchCompat.toggle());
        }

        return v;
    }

    @Override public void onResume() {
        super.onResume();
        // Looked up on every resume, so a gesture binding changed on another screen is reflected
        // when the user returns.
        GesturePreferences.GestureEntry entry = GesturePreferences.findGestureEntry(getResources(),
            getPreferenceManager().getSharedPreferences(), LauncherAction.TOGGLE_DOCK);
        if (entry != null) {
            if (entry.iconResId == 0)
                gesturePreference.setIcon(null);
            else
                gesturePreference.setIcon(entry.iconResId);
            gesturePreference.setTitle(getString(R.string.preference_gesture_configured_toggle, getString(entry.titleResId)));
            getPreferenceScreen().addPreference(gesturePreference);
        } else {
            getPreferenceScreen().removePreference(gesturePreference);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes dock_enable directly. Turning the dock on unchecks overlay and autoclose. The
        // shared listener is then called with the overlay preference and its current value to
        // report the change.
        BadgePrefs.DEFAULT.prefs.edit().putBoolean("dock_enable", isChecked).apply();
        if (isChecked) {
            overlayPreference.setChecked(false);
            autoclosePreference.setChecked(false);
        }
        setPreferencesEnabled(isChecked);
        preferenceChangeListener.onPreferenceChange(overlayPreference, overlayPreference.isChecked());
    }

    protected void setPreferencesEnabled(boolean enabled) {
        // Walks only the screen's top-level entries. The gesture hint keeps its enabled state
        // whatever the switch says.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = getPreferenceScreen().getPreference(i);
            if (p != gesturePreference)
                p.setEnabled(enabled);
        }
    }

    protected boolean isDockEnabled() {
        return BadgePrefs.DEFAULT.dockEnable;
    }
}
