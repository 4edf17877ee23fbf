/*
 * Builds the experimental settings screen from R.xml.preferences_labs and wires its items in
 * onCreate. The items cover an orientation switch, a debug dialog, and clearing the icon cache
 * with a workspace reload. They also run a background export of launcher icons to a zip, scan for
 * home activities whose filters lack CATEGORY_DEFAULT, reset first-run keys and toggle the search
 * bar weather flag. A LeakCanary entry is added only when its activity class can be loaded, and
 * some listeners forward to the inherited preferenceChangeListener. On API 23 and above, onResume
 * syncs two permission switches with the granted state every time the screen returns; below that
 * it removes the permissions entry.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.Toast;

import com.android.launcher3.LauncherModel;
import com.qualemex.launcher.homereset.HomeReset;
import com.qualemex.shared.preferences.SwitchCompatPreference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.launcher.LauncherAppState;
import app.launcher.BitmapUtils;
import app.launcher.DebugInfoDialog;
import app.launcher.ErrorLogger;
import app.launcher.FileUtil;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import android.support.v4.content.ContextCompat;
import app.launcher.SearchBarStyle;
import app.launcher.WidgetPreviewCache;

public class LabsPreferences extends NovaPreferenceFragment
{
    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        addPreferencesFromResource(R.xml.preferences_labs);

        // N_MR1 is API 25, so force_legacy_now only stays on screens of older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            getPreferenceScreen().removePreference(findPreference("force_legacy_now"));
        SwitchCompatPreference upside_down = (SwitchCompatPreference) findPreference("upside_down");
        // The switch shows on only when the stored orientation is REVERSE_PORTRAIT; every other
        // value shows off.
        upside_down.setChecked(BadgePrefs.DEFAULT.screenOrientation == BadgePrefs.SettingsTypes.ScreenOrientation.REVERSE_PORTRAIT);
        upside_down.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // On stores REVERSE_PORTRAIT and off stores NOSENSOR, each by enum name. Whether
                // the switch keeps its new value then depends on what the inherited listener
                // returns.
                if ((boolean) newValue)
                    BadgePrefs.DEFAULT.prefs.edit().putString("screen_orientation", BadgePrefs.SettingsTypes.ScreenOrientation.REVERSE_PORTRAIT.name()).apply();
                else
                    BadgePrefs.DEFAULT.prefs.edit().putString("screen_orientation", BadgePrefs.SettingsTypes.ScreenOrientation.NOSENSOR.name()).apply();
                // The launcher takes the orientation when it is built again.
                return preferenceChangeListener.onPreferenceChange(preference, newValue);
            }
        });
        findPreference("debug_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugInfoDialog.buildDebugDialog(getActivity()).show();
                return true;
            }
        });
        ((SwitchCompatPreference)findPreference(LauncherPrefs.getInstance().iconCachePref.getKey())).setChangeListener(new SwitchCompatPreference.ChangeListener() {
            @Override
            public void onChanged(Preference preference, Object newValue) {
                // Toggling the icon cache setting discards cached icons and widget previews, then
                // reloads the workspace so they are loaded again under the new setting.
                LauncherModel.clearIconCache(getActivity());
                FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(getActivity()));
                LauncherAppState.reloadWorkspace();
            }
        });
        findPreference("clear_icon_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same three steps as the icon cache switch, run on demand; returning true marks
                // the click handled.
                LauncherModel.clearIconCache(getActivity());
                FileUtil.deleteRecursively(WidgetPreviewCache.getWidgetPreviewDir(getActivity()));
                LauncherAppState.reloadWorkspace();
                return true;
            }
        });
        findPreference("dump_icons").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                //create progress dialog
                final ProgressDialog myProgressDialog = new ProgressDialog(getActivity());
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setMessage(getResources().getString(R.string.preparing_theme));
                // Not cancelable, so the spinner stays up until onExportFinished dismisses it
                // after the background work ends.
                myProgressDialog.setCancelable(false);
                myProgressDialog.show();

                // Zip writing runs in doInBackground off the main thread; onPostExecute runs on
                // the main thread and reports the outcome.
                new AsyncTask<Void, Void, Void>()
                {
                    // Set in doInBackground only on an IOException and read after it finishes;
                    // false means the zip was written.
                    private boolean exportFailed;

                    @SuppressLint("InlinedApi")
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        ZipOutputStream os = null;
                        try
                        {
                            // The 4096-byte copy buffer and the TypedValue are reused for every
                            // icon, so neither is allocated per app.
                            byte[] buffer = new byte[4096];
                            TypedValue value = new TypedValue();

                            // Any IOException aborts the whole export, is logged and is reported
                            // to the user. The dialog is still dismissed in onPostExecute.
                            os = new ZipOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + "novaIconExport.zip"));
                            // Zip layout: README.txt first, then res/xml/appfilter.xml listing
                            // every launcher activity, then one PNG entry per activity whose icon
                            // opens.
                            os.putNextEntry(new ZipEntry("README.txt"));
                            os.write("This is a dump of the icons from your system. You can use it as a base for creating a new theme.\nIt includes all the appropriate component names in res/xml/drawables.xml and their respective icons at the highest density provided by the APK".getBytes());
                            os.closeEntry();
                            os.putNextEntry(new ZipEntry("res/xml/appfilter.xml"));

                            // The XML header and opening tag are written once, then the builder is
                            // cleared and reused for each item line.
                            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                            sb.append("<resources>\n");
                            os.write(sb.toString().getBytes());
                            sb.delete(0, sb.length());

                            PackageManager pm = LauncherAppState.getInstance().getAppContext().getPackageManager();
                            // Activities with MAIN and LAUNCHER are the launchable entries; the
                            // same list drives both the XML items and the PNG entries.
                            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_LAUNCHER), 0);
                            for (ResolveInfo info : activities)
                            {
                                // Example: package com.example.app with activity
                                // com.example.app.Main gives component
                                // "ComponentInfo{com.example.app/com.example.app.Main}" and
                                // drawable "ic_com.example.app___com.example.app.Main". Colons
                                // become underscores and dots are kept.
                                sb.append("    ")
                                        .append("<item component=\"")
                                        .append("ComponentInfo{")
                                        .append(info.activityInfo.packageName)
                                        .append("/")
                                        .append(info.activityInfo.name)
                                        .append("}\"")
                                        .append(" drawable=\"")
                                        .append("ic_")
                                        .append(info.activityInfo.packageName.replace(':', '_'))
                                        .append("___")
                                        .append(info.activityInfo.name.replace(':', '_'))
                                        .append("\" />\n");
                                os.write(sb.toString().getBytes());
                                sb.delete(0, sb.length());
                            }
                            os.write("</resources>\n".getBytes());
                            os.closeEntry();
                            // Second pass over the same list; the file name is built the same way
                            // as the drawable attribute, so each PNG matches its appfilter item.
                            for (ResolveInfo info : activities)
                            {
                                try
                                {
                                    Resources resources = pm.getResourcesForApplication(info.activityInfo.packageName);
                                    // Asks for the icon at density 640; value.density is read
                                    // after this call to pick the folder. A null stream skips the
                                    // activity without an entry.
                                    InputStream is = BitmapUtils.openResourceStream(resources, info.getIconResource(), 640, value);
                                    if (is != null)
                                    {
                                      try
                                      {
                                        sb.delete(0, sb.length());
                                        sb.append("res/");
                                        // Folder by density: up to 120 ldpi, 160 mdpi, 240 hdpi,
                                        // 320 xhdpi, 480 xxhdpi, above that xxxhdpi. For example,
                                        // 480 gives
                                        // res/drawable-xxhdpi/ic_com.example.app___com.example.app.Main.png.
                                        if (value.density <= 120)
                                            sb.append("drawable-ldpi/");
                                        else if (value.density <= 160)
                                            sb.append("drawable-mdpi/");
                                        else if (value.density <= 240)
                                            sb.append("drawable-hdpi/");
                                        else if (value.density <= 320)
                                            sb.append("drawable-xhdpi/");
                                        else if (value.density <= 480)
                                            sb.append("drawable-xxhdpi/");
                                        else sb.append("drawable-xxxhdpi/");

                                        sb.append("ic_");
                                        sb.append(info.activityInfo.packageName.replace(':', '_'));
                                        sb.append("___");
                                        sb.append(info.activityInfo.name.replace(':', '_'));
                                        sb.append(".png");
                                        os.putNextEntry(new ZipEntry(sb.toString()));

                                        // Copies the resource bytes unchanged until read returns
                                        // -1.
                                        for (int len = is.read(buffer); len != -1; len = is.read(buffer))
                                        {
                                            os.write(buffer, 0, len);
                                        }
                                        os.closeEntry();
                                      }
                                      finally
                                      {
                                        // The stream is closed even when a zip write throws; that
                                        // IOException still reaches the outer catch and ends the
                                        // whole export.
                                        is.close();
                                      }
                                    }
                                }
                                catch (Resources.NotFoundException e)
                                {
                                    // A missing resource only skips this activity; the loop goes
                                    // on with the next one.
                                    ErrorLogger.log(e);
                                }
                                catch (PackageManager.NameNotFoundException e)
                                {
                                    // A package that cannot be found only skips this activity, as
                                    // with a missing resource.
                                    ErrorLogger.log(e);
                                }
                            }
                            // Closing here finishes the zip after success; the finally block
                            // covers the paths where an exception skipped this line.
                            os.close();
                        }
                        catch (IOException e)
                        {
                            exportFailed = true;
                            ErrorLogger.log(e);
                        }
                        finally
                        {
                            // os is null only if the FileOutputStream or ZipOutputStream could not
                            // be created; a second close after success has no effect.
                            if (os != null)
                            {
                                try
                                {
                                    os.close();
                                }
                                catch (IOException ignored)
                                {
                                }
                            }
                        }
                        return null;
                    }

                    // Runs on the main thread through onPostExecute, so the dialog and toast can
                    // be touched here.
                    public void onExportFinished(Void result)
                    {
                        myProgressDialog.dismiss();
                        if (exportFailed)
                            Toast.makeText(getActivity(), "Icon export failed", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), "Exported icons and activity names to /sdcard/novaIconExport.zip", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPostExecute(Void result)
                    {
                        onExportFinished(result);
                    }
                }.execute();
                // Returning false does not mark the click as handled, so the preference's default
                // click handling can still run.
                return false;
            }
        });
        findPreference("bad_intent").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removes the stored ignore_bad_home_intent flag before the scan.
                BadgePrefs.DEFAULT.prefs.edit().remove("ignore_bad_home_intent").apply();
                PackageManager pm = getActivity().getPackageManager();
                // GET_RESOLVED_FILTER makes each ResolveInfo carry its matching filter, which the
                // category check below reads.
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(HomeReset.createHomeIntent(), PackageManager.GET_RESOLVED_FILTER);
                if (resolveInfos != null) {
                    boolean foundBadFilter = false;
                    for (ResolveInfo r : resolveInfos) {
                        // Every home activity whose filter lacks CATEGORY_DEFAULT gets its own
                        // dialog, so several dialogs can open in one click.
                        if (!r.filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                            String label = r.loadLabel(pm).toString();
                            final String packageName = r.activityInfo.packageName;
                            final String className = r.activityInfo.name;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(label).setMessage("This app " + label + " (" + packageName + ") contains an invalid CATEGORY_HOME intent-filter. This may cause resets of the default launcher setting.");

                            // System apps get a Disable button that opens their app details screen
                            // and shows a hint toast; other apps get an Uninstall button that
                            // sends ACTION_DELETE.
                            if ((r.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                builder.setPositiveButton("Disable", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", packageName, className));
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(i);
                                        Toast.makeText(getActivity(), "Press the Disable or Turn off button", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                builder.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, className));
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(i);
                                    }
                                });
                            }
                            // Ignore passes a null listener, so it only closes the dialog.
                            builder.setNegativeButton("Ignore", null);


                            builder.show();
                            foundBadFilter = true;
                        }
                    }
                    // The toast shows only when no resolved activity lacked the category; a null
                    // list shows nothing.
                    if (!foundBadFilter)
                        Toast.makeText(getActivity(), "No bad intent filters found", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        findPreference("firstrun_reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removals are collected in one editor and applied once after the loop, so the map
                // being iterated is not edited during the loop. Every key beginning with firstrun_
                // is removed.
                SharedPreferences.Editor editor = BadgePrefs.DEFAULT.prefs.edit();
                for (String key : BadgePrefs.DEFAULT.prefs.getAll().keySet()) {
                    if (key.startsWith("firstrun_")) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                return true;
            }
        });
        findPreference("labs_show_weather").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any user change clears the labs_show_weather_from_upgrade key.
                BadgePrefs.DEFAULT.prefs.edit().remove("labs_show_weather_from_upgrade").apply();
                boolean needsWeather = (boolean) newValue;
                {
                    SearchBarStyle style = LauncherPrefs.getInstance().qsbStyle.get();
                    // The style changes only when its needsLocation() differs from the requested
                    // value. Turning weather on also needs fine location granted; turning it off
                    // needs no permission. Example: the user enables weather without the
                    // permission, so the style is unchanged, yet the switch still accepts the
                    // change because true is returned.
                    if (style.needsLocation() != needsWeather && (!needsWeather || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                        LauncherPrefs.getInstance().qsbStyle.set(new SearchBarStyle(style.logo, style.style, style.tint, needsWeather ? style.flags | SearchBarStyle.FLAG_SHOW_WEATHER : style.flags & ~SearchBarStyle.FLAG_SHOW_WEATHER));
                }

                return true;
            }
        });
        try
        {
            // Loading the class tests whether LeakCanary is present; when it is not,
            // ClassNotFoundException leaves the screen without the entry.
            Class activity = Class.forName("com.squareup.leakcanary.internal.DisplayLeakActivity");
            Preference leakCanary = new Preference(getActivity());
            leakCanary.setTitle("LeakCanary");
            leakCanary.setIntent(new Intent(getActivity(), activity));
            getPreferenceScreen().addPreference(leakCanary);
        }
        catch (ClassNotFoundException e)
        {

        }

        // Keys whose changes go to the inherited preferenceChangeListener; keys absent from the
        // screen are skipped.
        String[] checkForReset = {"strict_folder_creation"};

        Preference resetPref;
        for (String key : checkForReset) {
            resetPref = findPreference(key);
            if (resetPref != null)
                resetPref.setOnPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Read before the version check because only the pre-23 branch uses it, to remove the
        // entry.
        Preference permissionsPreference = findPreference("permissions");
        // Runs on every resume, so the switches reflect permissions changed elsewhere; each run
        // sets fresh listeners in place of the old ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SwitchCompatPreference permission_phone = (SwitchCompatPreference) findPreference("permission_phone");
            permission_phone.setChecked(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
            permission_phone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning off opens this app's details settings page; turning on requests
                    // CALL_PHONE with request code 0. Returning false keeps the switch unchanged,
                    // so it only shows a new state after setChecked on a later resume.
                    if (Boolean.FALSE.equals(newValue)) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(i);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }
                    return false;
                }
            });
            SwitchCompatPreference permission_storage = (SwitchCompatPreference)findPreference("permission_storage");
            permission_storage.setChecked(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            permission_storage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same pattern as the phone switch, for WRITE_EXTERNAL_STORAGE.
                    if (Boolean.FALSE.equals(newValue))
                    {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(i);
                    }
                    else if (Build.VERSION.SDK_INT >= 23)
                    {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                    return false;
                }
            });
        }
        else if (permissionsPreference != null) {
            getPreferenceScreen().removePreference(permissionsPreference);
        }
    }

    /**
     * Adds nothing to the superclass handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
