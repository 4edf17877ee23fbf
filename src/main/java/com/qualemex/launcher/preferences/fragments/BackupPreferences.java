/*
 * Settings screen for creating, restoring, importing and resetting launcher layouts, where each
 * preference click opens a MaterialDialog. Saving to a FileBackupTarget on API 23 and later may
 * first need storage permission. In that case the chosen target and name wait in pendingBackup and
 * backupName, are carried across recreation by onSaveInstanceState and onCreate, and are saved in
 * onRequestPermissionsResult. The fragment also hosts backup list items: launchWith and
 * requestPermissions2 store an IntentDispatcher or PermissionDispatcher under request code
 * 3213744, and onActivityResult and onRequestPermissionsResult hand results back, clearing the
 * stored callback once it reports the result handled.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.launcher3.LauncherProvider;
import com.qualemex.launcher.importer.LauncherImportActivity;
import com.qualemex.launcher.widget.IsMeasuringListView;

import java.util.Arrays;
import java.util.Calendar;

import app.launcher.BackupListAdapter;
import app.launcher.BackupLocationAdapter;
import app.launcher.BackupTarget;
import app.launcher.BackupUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.FileBackupTarget;
import app.launcher.IntentDispatcher;
import app.launcher.LauncherAppState;
import app.launcher.BadgePrefs;
import android.support.v4.content.ContextCompat;
import app.launcher.PermissionDispatcher;
import app.launcher.PresetsClickListener;
import app.launcher.TaggedLogger;
import app.launcher.UriHelper;

public class BackupPreferences
    extends NovaPreferenceFragment
    implements IntentDispatcher.Host, PermissionDispatcher.PermissionHost {

    /**
     * Callback for the activity started by launchWith. It is cleared only when dispatchRequest
     * returns true, so an unhandled result leaves it in place for the next one.
     */
    private IntentDispatcher activityResultCallback = null;
    /**
     * Picker result held while storage permission is requested under code 1. It is replayed as
     * RESULT_OK to activityResultCallback once the permission answer arrives, then dropped.
     */
    private Intent pendingIntent = null;
    /**
     * Set by requestPermissions2. It receives answers for request code 3213744 and is cleared once
     * it reports them handled.
     */
    private PermissionDispatcher permissionCallback;
    /**
     * Target and name of a backup waiting on the storage permission requested under code 0. Both
     * are written to the instance state only while pendingBackup is non-null.
     */
    BackupTarget pendingBackup;
    String backupName;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts BackupUtils.cleanupTask to the background handler before the preference screen is
        // built.
        LauncherAppState.getBackgroundHandler().post(BackupUtils.cleanupTask);
        addPreferencesFromResource(R.xml.preferences_backup);
        final Context context = getActivity();
        // A saved backup_name means the fragment was recreated while the permission request was
        // open. The target is looked up again by its saved extension through a new
        // BackupLocationAdapter, so a later grant can still save it.
        if (savedInstanceState != null && savedInstanceState.getString("backup_name") != null) {
            final BackupLocationAdapter savedAdapter = new BackupLocationAdapter(context);
            pendingBackup = savedAdapter.getLocation(savedAdapter.indexOfKey(savedInstanceState.getString("backup_extension")));
            backupName = savedInstanceState.getString("backup_name");
        }
        final Preference importPreference = findPreference("import");
        importPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                showImportDialog();
                return true;
            }
        });
        final Preference backupPreference = findPreference("backup");
        backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The default title is the current date and time: year, month, day, then hour of
                // day and minute.
                final CharSequence format = DateFormat.format("yyyy-MM-dd_kk-mm", Calendar.getInstance());
                final String title = format.toString();
                View v = LayoutInflater.from(context).inflate(R.layout.dialog_create_backup, null);
                final Spinner spinner = (Spinner) v.findViewById(R.id.type_spinner);
                final BackupLocationAdapter locationAdapter = new BackupLocationAdapter(context);
                spinner.setAdapter(locationAdapter);
                // Preselects the location whose extension was stored under backup_location the
                // last time a backup was saved.
                String prefString = BadgePrefs.DEFAULT.prefs.getString("backup_location", "");
                spinner.setSelection(locationAdapter.indexOfKey(prefString));
                final EditText userText = (EditText) v.findViewById(R.id.title);
                userText.setText(title);
                new MaterialDialog.Builder(context)
                        .title(R.string.preference_backup)
                        .customView(v, false)
                        .positiveText(R.string.ok).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                final String text = userText.getText().toString();
                                // With an empty title nothing is saved and no message is shown.
                                if (!TextUtils.isEmpty(text)) {
                                    final BackupTarget target = locationAdapter.getLocation(spinner.getSelectedItemPosition());
                                    // A runtime request is needed only for file targets on API 23
                                    // and later that lack WRITE_EXTERNAL_STORAGE. All other
                                    // targets save at once.
                                    final boolean permissionRequired =
                                        Build.VERSION.SDK_INT >= 23 &&
                                        target instanceof FileBackupTarget &&
                                        ContextCompat.checkSelfPermission(getContext(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED;

                                    if (permissionRequired) {
                                        // The choice is kept in fields because the answer comes
                                        // later, in onRequestPermissionsResult under code 0, which
                                        // repeats the save path of the else branch.
                                        pendingBackup = target;
                                        backupName = text;
                                        requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, 0);
                                    } else {
                                        // The location is stored before saving, so it becomes the
                                        // spinner default next time even if the save fails.
                                        BadgePrefs.DEFAULT.prefs.edit().putString("backup_location",
                                            target.getExtension()).apply();
                                        final boolean saved = target.save(BackupPreferences.this, text);
                                        Toast.makeText(getActivity(), (saved ? "Backup created: " : "Backup failed: ") + text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).build().show();
                return true;
            }
        });
        final Preference restorePreference = findPreference("restore");
        restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRestoreDialog();
                return true;
            }
        });
        final Preference resetPreference = findPreference("reset");
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.delete_current_layout)
                        .content(R.string.replace_with_default)
                        .positiveText(R.string.reset).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Reset order: unregister the BadgePrefs listener, close the
                                // provider's database if one is loaded, clear all preferences,
                                // delete the database and its journal, pause 200 ms, then end the
                                // process. Unregistering first means clear() does not notify that
                                // listener. apply() commits to disk asynchronously, and the sleep
                                // runs between it and System.exit.
                                LauncherProvider m = LauncherAppState.getLauncherProviderRef();
                                BadgePrefs.DEFAULT.prefs.unregisterOnSharedPreferenceChangeListener(BadgePrefs.DEFAULT);
                                if (m != null)
                                    m.closeDatabase();
                                BadgePrefs.DEFAULT.prefs.edit().clear().apply();
                                context.getDatabasePath("launcher.db").delete();
                                context.getDatabasePath("launcher.db-journal").delete();
                                SystemClock.sleep(200);
                                System.exit(0);
                            }
                        }).build().show();
                return true;
            }
        });
        findPreference("presets").setOnPreferenceClickListener(new PresetsClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a backup waiting on permission is saved. onCreate restores it when backup_name is
        // present.
        if (pendingBackup != null) {
            outState.putString("backup_name", backupName);
            outState.putString("backup_extension", pendingBackup.getExtension());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On API 23 and later, an OK result whose data points at external storage, arriving
        // without write permission, is held in pendingIntent and replayed after the code 1
        // permission answer. Any other result goes straight to the stored dispatcher.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && Build.VERSION.SDK_INT >= 23
                && UriHelper.isExternalUri(data.getData())
                && (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);
            pendingIntent = data;
        } else if (activityResultCallback != null && activityResultCallback.dispatchRequest(getActivity(), resultCode, data)) {
            activityResultCallback = null;
        }
    }

    public void showImportDialog() {
        // Warns that the current layout will be erased. On OK it starts LauncherImportActivity in
        // a new task that clears the existing one.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .content(getString(R.string.backup_erase_layout))
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override public void onPositive(MaterialDialog dialog) {
                        startActivity(new Intent(getActivity(), LauncherImportActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }).build().show();
    }

    /**
     * Static, so any PermissionDispatcher.PermissionHost can show the list, not only this
     * fragment. Clicking a shareable entry launches its share intent through host.launchWith with
     * the entry's own dispatcher. Clicking a managed entry opens the confirmation from
     * createRestoreDialog. Other entries ignore clicks.
     */
    public static void showBackupList(final PermissionDispatcher.PermissionHost host) {
        final Context context = host.getContext();
        IsMeasuringListView listView = new IsMeasuringListView(context, null);
        final BackupListAdapter adapter = new BackupListAdapter(host);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BackupListAdapter.TitledItem item = adapter.getEntry(position);
                if (item instanceof BackupListAdapter.ShareableItem) {
                    Intent sIntent = ((BackupListAdapter.ShareableItem)item).createShareIntent();
                    host.launchWith(sIntent, ((BackupListAdapter.ShareableItem)item).getDispatcher());
                } else if (item instanceof BackupListAdapter.ManagedItem) {
                    createRestoreDialog(context, (BackupListAdapter.ManagedItem)item).show();
                }
            }
        });
        new MaterialDialog.Builder(context)
            .title(R.string.preference_restore_backups)
            .customView(listView, false)
            .build().show();
    }

    public void showRestoreDialog() {
        showBackupList(this);
    }

    /**
     * Builds the confirmation but does not show it. On OK it restores the item using the given
     * context and then calls BackupUtils.requestFinish.
     */
    public static Dialog createRestoreDialog(final Context context, final BackupListAdapter.ManagedItem item) {
        return new MaterialDialog.Builder(context)
            .title(R.string.delete_current_layout)
            .content(R.string.replace_from_backup)
            .negativeText(R.string.cancel)
            .positiveText(R.string.ok)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    item.restore(context);
                    BackupUtils.requestFinish(context);
                }
            }).build();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        TaggedLogger.forTag("NovaPreference").debug("onRequestPermissionResult %d %s %s",
            requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        // Code 3213744 comes from requestPermissions2 and goes to the stored dispatcher. Code 0
        // finishes the deferred backup. Code 1 replays the held picker result whether or not the
        // permission was granted.
        if (requestCode == 3213744) {
            if (permissionCallback != null && permissionCallback.dispatchPermissions(permissions, grantResults))
                permissionCallback = null;
        } else if (requestCode == 0) {
            // An empty grantResults array, which the platform returns when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BadgePrefs.DEFAULT.prefs.edit().putString("backup_location",
                    pendingBackup.getExtension()).apply();
                final boolean saved = pendingBackup.save(BackupPreferences.this, backupName);
                Toast.makeText(getActivity(), (saved ? "Backup created: " : "Backup failed: ") + backupName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            // pendingIntent is cleared whether or not the dispatcher handled it.
            if (activityResultCallback != null && activityResultCallback.dispatchRequest(getActivity(), Activity.RESULT_OK, pendingIntent)) {
                activityResultCallback = null;
            }
            pendingIntent = null;
        }
    }
    @Override
    public Context getContext() {
        // Adapters and dispatchers get the attached activity as their context; getActivity returns
        // null while the fragment is detached.
        return getActivity();
    }

    @Override
    @TargetApi(23)
    public void requestPermissions2(String[] permissions, PermissionDispatcher callback) {
        // Hosted permission requests all share one request code, so only one callback is kept. A
        // second request made before an answer replaces the first callback.
        requestPermissions(permissions, 3213744);
        permissionCallback = callback;
    }

    @Override
    public void launchWith(Intent intent, IntentDispatcher onActivityResult) {
        try {
            // The callback is stored before starting the activity so that onActivityResult can
            // reach it. If the intent cannot be started, the user sees a toast and the callback
            // receives RESULT_CANCELED with null data at once.
            activityResultCallback = onActivityResult;
            startActivityForResult(intent, 3213744);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            onActivityResult.dispatchRequest(getActivity(), Activity.RESULT_CANCELED, null);
        } catch (Throwable e) {
            Toast.makeText(getActivity(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            onActivityResult.dispatchRequest(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
