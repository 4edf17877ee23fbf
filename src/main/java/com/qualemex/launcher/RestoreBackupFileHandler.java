/*
 * Handles a file opened through a view intent. A background AsyncTask classifies the URI, and
 * onPostExecute acts on the resulting code. Download-provider URIs are first mapped to a local
 * path: an .apk path goes to the package installer, and a path with any other extension than
 * .novabackup goes to a chooser. In the remaining cases the stream is probed for backup
 * preferences. A match shows a confirm-and-restore dialog, and anything else shows a chooser
 * limited to this package's activities.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.BackupListAdapter;
import app.launcher.BackupUtils;
import app.launcher.ErrorLogger;
import app.launcher.ReflectionUtil;
import app.launcher.ResolverAdapter;

public class RestoreBackupFileHandler extends Activity {
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // Without a data URI there is nothing to open, so the activity closes at once.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        final Uri uri = intent.getData();

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                if ("downloads".equals(uri.getAuthority())) {
                    String localFile = null;
                    Cursor cursor = null;
                    try {
                        // The DATA column holds the download's file path. A null cursor, an empty
                        // result or a missing column is caught and reported, leaving localFile
                        // null so the code falls through to the stream probe.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = getContentResolver().query(uri, proj, null, null,
                                null);
                        cursor.moveToFirst();
                        localFile = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    } catch (Throwable t) {
                        ErrorLogger.reportError(t);
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    // A null or empty path, and a path ending in .novabackup, both skip this block
                    // and go to the stream probe.
                    if (!TextUtils.isEmpty(localFile)) {
                        if (localFile.endsWith(".apk")) {
                            // The installer is given a file URI built from the resolved path,
                            // together with the package archive MIME type.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(new File(localFile)),
                                    "application/vnd.android.package-archive");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(i);
                            } catch (Throwable t) {
                                ErrorLogger.reportError(t);
                            }

                            // APK_HANDLED matches no dedicated branch in onPostExecute, so it
                            // reaches the final else and just finishes.
                            return APK_HANDLED;
                        } else if (!localFile.endsWith(".novabackup")) {
                            return RESOLVER;
                        }
                    }
                }


                final InputStream backupStream;

                try {
                    // A file that cannot be opened is reported and ends up at RESOLVER. Content
                    // without backup preferences ends up there too.
                    backupStream = getContentResolver().openInputStream(uri);
                    if (BackupUtils.containsPreferences(backupStream))
                        return RESTORE_DIALOG;
                } catch (FileNotFoundException e) {
                    ErrorLogger.reportError(e);
                }

                return RESOLVER;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // The boxed result is unboxed and compared with the int constants below.
                if (integer == RESTORE_DIALOG) {
                    // Wraps the URI so a confirmed restore can read it.
                    final BackupListAdapter.ManagedItem item = new BackupListAdapter.UriItem(uri);

                    Dialog dialog = new MaterialDialog.Builder(RestoreBackupFileHandler.this)
                            .iconRes(R.mipmap.ic_launcher_home)
                            .title(R.string.backupdialog_title)
                            .content(R.string.backup_erase_layout)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog appDialog) {
                                    item.restore(RestoreBackupFileHandler.this);
                                    BackupUtils.requestFinish(RestoreBackupFileHandler.this);
                                }

                                @Override
                                public void onNegative(MaterialDialog appDialog) {
                                    finish();
                                }
                            })
                            .build();
                    // Cancelling with back or an outside tap finishes the activity. The negative
                    // button finishes it through its callback.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                } else if (integer == RESTORE_FAIL) {
                    Toast.makeText(RestoreBackupFileHandler.this, "Not a valid backup file",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if (integer == RESOLVER) {
                    // Looks up the platform's internal "which application" string id by
                    // reflection. It yields -1 when unavailable, and the dialog title is then left
                    // unset.
                    final int defaultTitle = ReflectionUtil.getIntField(
                            "com.android.internal.R$string", "whichApplication", -1);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Keeps the incoming MIME type and grants read access so the chosen activity
                    // can open the content URI.
                    i.setDataAndType(uri, intent.getType());
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ContextThemeWrapper ctw = new ContextThemeWrapper(RestoreBackupFileHandler.this,
                            R.style.Nova_DayNight);
                    final ResolverAdapter.Adapter adapter = new ResolverAdapter.Adapter(ctw, i, new ResolverAdapter.ResolveFilter() {
                        @Override
                        public boolean accept(ResolveInfo r) {
                            // The filter is tested against activities in the package
                            // "com.qualemex.launcher".
                            return "com.qualemex.launcher".equals(r.activityInfo.packageName);
                        }
                    }, null, null);

                    // No matching activity means nothing can open the file, so a toast is shown
                    // and the activity closes.
                    if (adapter.getCount() <= 0) {
                        Toast.makeText(RestoreBackupFileHandler.this, "Can't open file", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    AlertDialog dialog = new AlertDialog.Builder(ctw).setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Builds the intent for the chosen row. A failed launch shows a
                                // toast, and the dialog's dismissal then finishes the activity.
                                startActivity(adapter.createIntent(which));
                            } catch (Exception e) {
                                Toast.makeText(RestoreBackupFileHandler.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }).create();

                    if (defaultTitle != -1)
                        dialog.setTitle(defaultTitle);

                    // Every dismissal finishes the activity, whether after a choice or otherwise.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }

            // Results of the background check
            private final int RESTORE_DIALOG = 1;
            private final int RESTORE_FAIL = 2;
            private final int APK_HANDLED = 3;
            private final int RESOLVER = 4;
        }.execute();

    }
}
