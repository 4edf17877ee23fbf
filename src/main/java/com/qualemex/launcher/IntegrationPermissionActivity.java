/*
 * Gates one outside package's request to enable an integration. The caller is identified through
 * getCallingActivity, and every other package is turned away. Two preferences hold the permission,
 * and when both are already true the request succeeds with no UI. A first-run extra grants at once
 * and opens the configure screen unless integrationPref is stored as false. Otherwise a dialog
 * asks; accepting sets both preferences, returns RESULT_OK and, on first run, also opens the
 * configure screen.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qualemex.launcher.preferences.SettingsActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.ErrorLogger;
import app.launcher.IntegrationConstants;
import app.launcher.LauncherPrefs;
import app.launcher.Pref;
import app.launcher.TaggedLogger;

/**
 * Asks the user to allow an integration requested by the calling app.
 * The caller must use startActivityForResult so that its package can be verified;
 * RESULT_OK is returned once the integration is allowed.
 */
public final class IntegrationPermissionActivity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is set as the default so every early finish below reports RESULT_CANCELED; only
        // the grant paths replace it with RESULT_OK.
        setResult(RESULT_CANCELED);

        // getCallingActivity is null when the activity was started with plain startActivity, so
        // the caller's package cannot be known.
        if (getIntent() == null || getCallingActivity() == null) {
            TaggedLogger.forTag(IntegrationConstants.getTag()).warn("Could not verify callers identity, did you forget to startActivityForResult?");
            finish();
            return;
        }

        final String callerPackage = getCallingActivity().getPackageName();

        // Only this single package name is accepted; any other caller is logged and gets
        // RESULT_CANCELED.
        if (!"ninja.sesame.app.edge".equals(callerPackage)) {
            TaggedLogger.forTag(IntegrationConstants.getTag()).warn("Unknown integration request from package " + callerPackage);
            finish();
            return;
        }

        PackageManager packageManager = getApplicationContext().getPackageManager();

        PackageInfo packageInfo;
        try {
            // Flags 0 are enough because only the application label is read.
            packageInfo = packageManager.getPackageInfo(callerPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.reportError(e);
            finish();
            return;
        }

        String label = packageInfo.applicationInfo.loadLabel(packageManager).toString();

        LauncherPrefs prefs = LauncherPrefs.getInstance();
        final Pref integrationPref = prefs.sesameAppSearch;
        final Pref integrationPromptPref = prefs.sesameShortcutMenu;

        final boolean configureRequested;
        // When the extra is absent this defaults to false, which means the normal prompt flow.
        configureRequested = getIntent().getBooleanExtra(IntegrationConstants.getFirstRunKey(), false);
        // An unset integrationPref counts as not declined, so unset or true takes the silent grant
        // path; a stored false falls through to the checks and dialog below.
        if (configureRequested) {
            // Grant directly unless the user has already declined
            if (!integrationPref.isSet() || (Boolean)integrationPref.get()) {
                integrationPref.set(true);
                integrationPromptPref.set(true);
                startConfigureIntent(callerPackage);
                setResult(RESULT_OK);
                finish();
                return;
            }
        }


        // Both preferences already true means the user allowed this before, so the request
        // succeeds at once. get() is cast to Boolean, so these prefs must hold Boolean values.
        if ((Boolean)integrationPref.get() && (Boolean)integrationPromptPref.get()) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // The caller's label is filled into the message's format argument.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.allow_integration)
                .iconRes(R.mipmap.ic_launcher_home)
                .content(this.getString(R.string.allow_integration_long, label))
                .negativeText(R.string.cancel)
                .positiveText(R.string.allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                        // Both preferences are set so the next request takes the no-dialog path
                        // above.
                        integrationPref.set(true);
                        integrationPromptPref.set(true);
                        setResult(RESULT_OK);
                        // The configure screen opens only when the first-run extra asked for it.
                        if (configureRequested) {
                            configureIntegration(IntegrationPermissionActivity.this, callerPackage);
                        }
                    }
                }).build();

        // The result reported is whatever was set when the dialog closes: RESULT_OK after
        // accepting, otherwise the initial RESULT_CANCELED.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface it) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Opens SettingsActivity explicitly with the CONFIGURE_INTEGRATION action and the caller's
     * package in the "package" extra.
     */
    private final void startConfigureIntent(String packageName) {
        Intent intent = new Intent("com.qualemex.launcher.CONFIGURE_INTEGRATION");
        intent.setComponent(SettingsActivity.componentName);
        intent.putExtra("package", packageName);
        startActivity(intent);
    }

    /**
     * Static entry point that lets the dialog callback reach the private startConfigureIntent
     * through an activity instance.
     */
    public static final void configureIntegration(IntegrationPermissionActivity activity, String packageName) {
        activity.startConfigureIntent(packageName);
    }
}
