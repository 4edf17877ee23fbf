/*
 * Builds the look-and-feel settings screen from an XML resource and wires its preferences to the
 * launcher's state. One shared change listener clears the settings cache, reloads the theme
 * helper, clears the icon cache and restarts the launcher. The icon size switch, the icon pack
 * picker and the adaptive-icon backport switch all call into it. Other preferences are hidden,
 * disabled or given summaries depending on SDK level, whether an su binary exists, status bar
 * transparency support and values already saved. Three fields keep the notification category, the
 * gesture hint and a switch, so onResume can add or remove the gesture hint each time the screen
 * returns.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.launcher.ActionOverflowMenu;
import app.launcher.BuildVersionFlags;
import app.launcher.ErrorLogger;
import app.launcher.FileUtil;
import app.launcher.LauncherAction;
import app.launcher.LauncherAppState;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import app.launcher.OpenAdaptiveIconClickListener;
import app.launcher.OverflowMenuHelper;
import app.launcher.RootManager;
import app.launcher.StatusBarExpander;
import app.launcher.ThemePickerHelper$1;
import app.launcher.ThemePickerHelper$2;
import app.launcher.ThemePickerHelper.ThemeEntry;
import app.launcher.ThemePickerHelper.ThemePickListener;
import app.launcher.ThemePickerHelper.ThemePickerAdapter;
import app.launcher.ThemePickerHelper.ThemeSource;

import com.android.launcher3.LauncherModel;
import com.qualemex.launcher.preferences.widget.PreferenceHint;
import com.qualemex.shared.preferences.SummaryListPreference;
import com.qualemex.shared.preferences.SwitchCompatPreference;

import java.io.File;

import app.launcher.ActionSheet;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualemex.launcher.NovaLauncher;

public class LookFeelPreferences extends NovaPreferenceFragment {
    public LookFeelPreferences() {
    }

    /**
     * The XML must be inflated first, because every findPreference call below looks up keys that
     * exist only after it.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_lookfeel);

        // It always returns true, so the new value is stored; the value itself is never read. It
        // is not registered on any preference directly; other listeners call it after their own
        // work so the restart picks up the change.
        final Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                LauncherAppState.getInstance().getSettingsCache().clearCache();
                LauncherAppState.getInstance().getSettingsCache().reloadThemeHelper();
                LauncherModel.clearIconCache(LauncherAppState.getInstance().getAppContext());
                NovaLauncher.restart();
                return true;
            }
        };

        final SwitchCompatPreference icon_size = (SwitchCompatPreference) findPreference("sanify_icon_size");

        icon_size.setChangeListener(new SwitchCompatPreference.ChangeListener() {
            @Override
            public void onChanged(Preference preference, Object value) {
                // When icon export is on, the export folder is deleted and recreated before the
                // restart that the shared listener triggers at the end.
                if (BadgePrefs.DEFAULT.exportIcons) {
                    // Start with an empty icon export directory
                    File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/novaIconExport");
                    FileUtil.deleteRecursively(new File(Environment.getExternalStorageDirectory().getPath() + "/novaIconExport"));
                    dir.mkdir();
                }

                // Forwarding here means a size change also clears caches and restarts the
                // launcher.
                changeListener.onPreferenceChange(preference, value);
            }
        });

        final Preference themePref = findPreference("theme_icon_pack");
        // The stored value has the form label:name:package, as written by onThemeChosen below, and
        // only the label is shown. For example "Pack:pack:pkg.name" gives the summary "Pack".
        final String theme = getPreferenceManager().getSharedPreferences().getString("theme_icon_pack", "");
        if (!TextUtils.isEmpty(theme)) {
            final String[] split = theme.split(":");
            if (split.length > 0)
                themePref.setSummary(split[0]);

        }
        // This also covers a stored value whose first part is empty, such as ":a:b", which leaves
        // the summary empty.
        if (TextUtils.isEmpty(themePref.getSummary())) {
            themePref.setSummary(R.string.system);
        }
        themePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(final Preference preference) {
                final Activity activity = getActivity();
                ThemePickListener listener = new ThemePickListener() {
                    @Override
                    public void onThemeChosen(CharSequence label, CharSequence coolname, CharSequence packageName) {
                        // The three parts are joined only when both name and package are present.
                        // Otherwise an empty string is stored, which onCreate reads back as no
                        // pack and shows as the system label.
                        if (!TextUtils.isEmpty(coolname) && !TextUtils.isEmpty(packageName))
                            coolname = label + ":" + coolname + ":" + packageName;
                        else
                            coolname = "";
                        getPreferenceManager().getSharedPreferences().edit().putString("theme_icon_pack", coolname.toString()).apply();
                        themePref.setSummary(label);
                        // It passes true as the new value; the shared listener ignores it and just
                        // restarts.
                        changeListener.onPreferenceChange(preference, true);
                    }

                    @Override
                    public void onDefaultChosen() {
                        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                        dialogBuilder.title(R.string.reset_custom_icons)
                                .content(R.string.reset_custom_icons_warning)
                                .negativeText(R.string.cancel)
                                .positiveText(R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        LauncherModel.resetCustomIcons(getActivity());
                                        NovaLauncher.restart();
                                    }
                                })
                                .build()
                                .show();
                    }
                };

                final ThemePickerAdapter choiceAdapter = new ThemePickerAdapter(activity);
                choiceAdapter.prepend(new ThemeEntry("LOLLIPOP", activity.getResources().getDrawable(R.drawable.ic_lptheme), activity.getResources().getString(R.string.stock_theme_marshmallow), "Android 6.0", ThemeSource.BUILTIN));
                // The system entry has no name, package or source, unlike the built-in entry,
                // which is tagged BUILTIN and named "LOLLIPOP".
                choiceAdapter.prepend(new ThemeEntry(null, activity.getResources().getDrawable(R.mipmap.ic_launcher_default), activity.getResources().getString(R.string.system), null, null));

                // This overflow sheet holds a single item, the reset-custom-icons string. Its item
                // listener is given both the pick listener and the sheet.
                ActionSheet overMenu = ActionOverflowMenu.create(activity, true);
                overMenu.setDropDownGravity(Gravity.END);
                final String[] menuItems = {activity.getString(R.string.reset_custom_icons)};

                overMenu.setAdapter(new ArrayAdapter<CharSequence>(activity, R.layout.list_item_small, menuItems));
                ThemePickerHelper$1 overflowListener =
                        new ThemePickerHelper$1(listener,overMenu);

                overMenu.setOnItemClickListener(overflowListener);

                // Choices made in the list go to a handler built from the same adapter and pick
                // listener. The overflow sheet is attached to the dialog before it is shown.
                MaterialDialog themeDialog = new MaterialDialog.Builder(activity)
                        .title(R.string.select_icon_pack)
                        .adapter(choiceAdapter, new ThemePickerHelper$2(choiceAdapter, listener))
                        .build();
                OverflowMenuHelper.setupOverflowMenu(themeDialog, overMenu);
                themeDialog.show();
                return true;
            }

        });

        final SummaryListPreference animspeed = (SummaryListPreference) findPreference("animation_speed");
        animspeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unless FTL is chosen, three system animation scales are checked. A scale at zero
                // or below means system animations are off, so a dialog offers to open developer
                // options. In every case the method returns true, so the chosen speed is saved
                // either way.
                ContentResolver cr = getActivity().getContentResolver();
                BadgePrefs.SettingsTypes.ScrollSpeed speed =
                        BadgePrefs.SettingsTypes.ScrollSpeed.valueOf(((String) newValue));
                if (speed != BadgePrefs.SettingsTypes.ScrollSpeed.FTL) {
                    for (String scale: new String[] {"window_animation_scale",
                            "animator_duration_scale",
                            "transition_animation_scale"}) {
                        if (Settings.System.getFloat(cr, scale, 1.0F) <= 0) {
                            // This is a fallback label for the positive button. It is replaced by
                            // the Settings app's own title string when that string resolves; a
                            // missing Settings package leaves the fallback.
                            String ok = "Developer options";
                            try {
                                PackageManager pm = getActivity().getPackageManager();
                                Resources r = pm.getResourcesForApplication("com.android.settings");
                                int id = r.getIdentifier("development_settings_title", "string", "com.android.settings");
                                if (id != 0) {
                                    ok = r.getString(id);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // ignore
                            }

                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getActivity().getString(R.string.animation_speed_developer_options))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                                            // These flags open developer settings in a new task,
                                            // clearing any task it would join.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                            // The method returns after the first disabled scale, so at most one
                            // dialog appears even if all three scales are zero.
                            return true;
                        }
                    }
                }
                return true;
            }
        });

        // This is computed once and reused by the transparency, clock and root checks below.
        boolean hasSU = RootManager.hasSuBinary();
        notification_category = (PreferenceCategory) findPreference("category_notification_bar");
        gesture_pref = (PreferenceHint) findPreference("show_notification_bar_gesture");
        showNotificationBarPref = (SwitchCompatPreference)
                findPreference("show_notification_bar");
        final SwitchCompatPreference nstatusbar = (SwitchCompatPreference) findPreference("notification_bar_transparency");

        StatusBarExpander statusBarExpander = new StatusBarExpander(getActivity());
        // Transparency counts as supported only when it is active and available, and either needs
        // no root or an su binary is present.
        boolean theirStatusBarTransparency = statusBarExpander.transparency.isActive() && statusBarExpander.transparency.isAvailable() && (!statusBarExpander.transparency.requiresRoot() || hasSU);
        if (("motox").equals(statusBarExpander.getTransparencyName())) {
            nstatusbar.setTitle("Transparent Navigation Bar");
        }
        
        // When isKitKat holds and the framework's config_enableTranslucentDecor flag exists and is
        // false, support is turned off. A missing flag (id 0) leaves it unchanged, and any
        // exception is logged and ignored.
        if (BuildVersionFlags.isKitKat) {
            try {
                int id = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
                if (id != 0 && !getResources().getBoolean(id))
                    theirStatusBarTransparency = false;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        // An unsupported switch is disabled, not persisted and forced off, so showing it does not
        // change the saved value. The extra system-update line is added only when isKitKat is
        // false.
        if (!theirStatusBarTransparency) {
            nstatusbar.setEnabled(false);

            if (BuildVersionFlags.isKitKat) {
                nstatusbar.setSummary(Html.fromHtml("<b>" + getString(R.string.not_supported) + "</b><br />" + getString(R.string.preference_transparent_notification_bar_no)));
            } else {
                nstatusbar.setSummary(Html.fromHtml("<b>" + getString(R.string.not_supported) + "</b><br />" + getString(R.string.preference_transparent_notification_bar_no) + "<br />" + getString(R.string.preference_transparent_notification_bar_system_update)));
            }
            nstatusbar.setPersistent(false);
            nstatusbar.setChecked(false);
        } else {
            if (statusBarExpander.transparency.requiresRoot())
                nstatusbar.setSummary(getString(R.string.preference_transparent_notification_bar_summary) +  ". " + getString(R.string.requires_root));

            nstatusbar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning transparency on also turns off dock_show_shadow. Turning it off
                    // changes nothing else.
                    if ((Boolean) newValue) {
                        final SharedPreferences.Editor e = BadgePrefs.DEFAULT.prefs.edit();
                        e.putBoolean("dock_show_shadow", false);
                        e.apply();
                        if (statusBarExpander.transparency.requiresRoot()) {
                            // When transparency needs root, the root request runs on a separate
                            // thread, off the UI thread.
                            Thread thread = new Thread() {
                                public void run() {
                                    RootManager.requestRoot();
                                }
                            };
                            thread.start();
                        }
                    }
                    return true;
                }
            });
        }
        SummaryListPreference clockPref = (SummaryListPreference) findPreference("notification_bar_hide_clock");
        // The clock option is removed above SDK 26. It is also removed when there is no su binary,
        // no status bar permission and the stored mode is DISABLED, so a device that cannot use it
        // keeps the option only if it was set to something else.
        if (Build.VERSION.SDK_INT > 26 || (!hasSU && !BadgePrefs.SettingsTypes.NotificationClockMode.hasStatusBarPermission()
                && BadgePrefs.SettingsTypes.NotificationClockMode.DISABLED.name().equals(clockPref.getValue()))) {
            notification_category.removePreference(clockPref);
        }
        if (BadgePrefs.SettingsTypes.NotificationClockMode.hasStatusBarPermission()) {
            // With status bar permission the summary becomes "%s", the format string that lets the
            // list show its current entry.
            clockPref.setSummary("%s");
        }

        final SwitchCompatPreference rootPref = (SwitchCompatPreference) findPreference("expand_notifications_root");
        // Root
        if (!rootPref.isChecked() && (!hasSU || (StatusBarExpander.statusBarWorkaround == 0 && !(BuildVersionFlags.isLollipop && Build.VERSION.SDK_INT < 24 && "samsung".equals(Build.MANUFACTURER))))) {
            notification_category.removePreference(rootPref);
        } else {
            rootPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final boolean value = (Boolean) newValue;
                    // If root is refused, returning false keeps the switch off, and a toast says
                    // why. Turning the switch off needs no root.
                    if (value && !RootManager.requestRoot()) {
                        Toast.makeText(getActivity(), "Root not found or permission denied", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
            });
            rootPref.setSummary(BuildVersionFlags.isMarshmallow ? R.string.expand_notifications_root_summary_marshmallow : R.string.expand_notifications_root_summary_samsung);
        }
        final SwitchCompatPreference dark_icon_pref = (SwitchCompatPreference) findPreference("notification_bar_dark_icons");
        // The dark icons option needs SDK 23 or higher, plus a workaround need, experimental_mode,
        // or an already checked switch. The last case keeps it visible so it can be switched back
        // off.
        boolean needs_workaround = Build.VERSION.SDK_INT >= 23 && (StatusBarExpander.needsMarshmallowWorkaround(getActivity()) || dark_icon_pref.isChecked() || (BadgePrefs.DEFAULT.prefs.getBoolean("experimental_mode", false)));
        if (!needs_workaround) {
            notification_category.removePreference(findPreference("notification_bar_dark_icons"));
        }
        if (!LauncherPrefs.hasNavigationBar) {
            notification_category.removePreference(findPreference("samsung_hide_navbar"));
        }
        // Below SDK 21 both adaptive icon preferences are removed. On SDK 26 and up only the
        // backport switch is removed. Between 21 and 25 the shape preference is enabled only while
        // the backport switch is on, starting from its saved state.
        if (Build.VERSION.SDK_INT < 21) {
            getPreferenceScreen().removePreference(findPreference(LauncherPrefs.getInstance().adaptiveIconShape.getKey()));
            getPreferenceScreen().removePreference(findPreference(LauncherPrefs.getInstance().adaptiveIconBackport.getKey()));
        } else {
            final Preference shapePref = findPreference(LauncherPrefs.getInstance().adaptiveIconShape.getKey());
            final SwitchCompatPreference cidPref = (SwitchCompatPreference)
                    findPreference(LauncherPrefs.getInstance().adaptiveIconBackport.getKey());
            if (Build.VERSION.SDK_INT >= 26) {
                cidPref.getParent().removePreference(cidPref);
            } else {
                shapePref.setEnabled(cidPref.isChecked());
                // Besides updating the shape preference, toggling the backport switch also goes
                // through the shared listener, so the launcher restarts.
                cidPref.setChangeListener((preference, value) -> {
                    shapePref.setEnabled((Boolean) value);
                    changeListener.onPreferenceChange(preference, value);
                });
            }

            shapePref.setOnPreferenceClickListener(new OpenAdaptiveIconClickListener(this));
        }

        // preferenceChangeListener is an inherited field. The null check is needed because the
        // dark icons and navigation bar preferences may have been removed above, and
        // findPreference then finds nothing.
        for (String pref: new String[] {"notification_bar_dark_icons", LauncherPrefs.getInstance().statusBarStyle.getKey(), "samsung_hide_navbar"}) {
            Preference p = findPreference(pref);
            if (p != null) p.setOnPreferenceChangeListener(preferenceChangeListener);
        }

    }

    /**
     * These three fields are set in onCreate and read in onResume.
     */
    SwitchCompatPreference showNotificationBarPref;
    PreferenceCategory notification_category;
    PreferenceHint gesture_pref;

    @Override
    public void onResume() {
        super.onResume();
        // This looks up the gesture bound to toggling the status bar. It runs on every resume, so
        // a gesture assigned on another screen shows when the user comes back.
        GesturePreferences.GestureEntry entry = GesturePreferences.findGestureEntry(getResources(),
                getPreferenceManager().getSharedPreferences(), LauncherAction.TOGGLE_STATUS_BAR);
        if (entry != null) {
            gesture_pref.setTitle(getString(R.string.preference_gesture_configured_toggle,
                    getString(entry.titleResId)));
            // An icon resource id of 0 means the gesture has no icon, so the hint's icon is
            // cleared instead of kept from an earlier entry.
            if (entry.iconResId == 0)
                gesture_pref.setIcon(null);
            else
                gesture_pref.setIcon(entry.iconResId);
            // The hint is added back or removed on each resume, so it reflects the current
            // binding.
            notification_category.addPreference(gesture_pref);
        } else {
            notification_category.removePreference(gesture_pref);
        }
    }
}
