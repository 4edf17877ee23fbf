/*
 * Asks the user to confirm applying an icon theme whose package name and type arrive as intent
 * extras. The activity finishes without showing anything when the intent, the package or the type
 * is unusable. On confirm, the choice is stored as one "label:type:package" string under the
 * theme_icon_pack preference. The theme helper is then reloaded, cached icons are dropped and the
 * workspace is reloaded. Every way of closing the dialog finishes the activity.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.launcher3.LauncherModel;

import app.launcher.LauncherAppState;
import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.ErrorLogger;

public class IconThemePrompt extends Activity {
    private final String packageExtraKey = "com.qualemex.launcher.extra.ICON_THEME_PACKAGE";
    private final String typeExtraKey = "com.qualemex.launcher.extra.ICON_THEME_TYPE";


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent == null) { finish(); return; }

        final String packageName = intent.getStringExtra(packageExtraKey);
        // A missing or empty package extra leaves nothing to apply, so the activity ends at once.
        if (TextUtils.isEmpty(packageName)) { finish(); return; }

        String type = intent.getStringExtra(typeExtraKey);
        // An absent type is treated as "NOVA" rather than rejected.
        if (TextUtils.isEmpty(type)) { type = "NOVA"; }
        // Only these four type strings go on; any other value, e.g. "FOO", finishes the activity
        // silently.
        switch (type) {
            case "NOVA":
            case "GO":
            case "ADW":
            case "BUILTIN":
                break;

            default:
                finish();
                return;
        }

        // Copied into a final local so the anonymous button callback can capture it.
        final String finalType = type;


        final android.content.pm.PackageManager pm = getApplicationContext().getPackageManager();

        final PackageInfo pi;
        try {
            // Confirms the package is installed and gives its label; an unknown package is
            // reported and closes the activity before any dialog appears.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.reportError(e);
            finish();
            return;
        }

        final String label = pi.applicationInfo.loadLabel(pm).toString();


        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.apply_icon_theme)
                .iconRes(R.mipmap.ic_launcher_home)
                .content(String.format(getString(R.string.apply_icon_theme_long), label))
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String value = "";
                        // Example: label "Pixel Icons", type "ADW" and package "com.example.icons"
                        // give "Pixel Icons:ADW:com.example.icons".
                        if (!TextUtils.isEmpty(finalType) && !TextUtils.isEmpty(packageName)) {
                            value = label + ":" + finalType + ":" + packageName;
                        }
                        // apply() updates the in-memory preferences at once and writes to disk
                        // later, so the reloads below already see the new value.
                        PreferenceManager.getDefaultSharedPreferences(IconThemePrompt.this).edit().putString("theme_icon_pack", value).apply();
                        // Theme settings are reread first, then cached icons are dropped, then the
                        // workspace is rebuilt, so the rebuilt workspace has to fetch its icons
                        // again.
                        LauncherAppState.getInstance().getSettingsCache().reloadThemeHelper();
                        LauncherModel.clearIconCache(IconThemePrompt.this);
                        LauncherAppState.reloadWorkspace();
                    }
                })
                .build();


        // Cancel, OK, back and an outside touch all dismiss the dialog, so each one also ends the
        // activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

}
