/*
 * Handles the positive button of the contact-support dialog. It first checks that subject and body
 * are filled in, marking each empty field and keeping the dialog open. Once both are filled, it
 * builds a diagnostic report from the body plus app, device, display, package, badge, preference
 * and crash information. It writes that report to a cache file, shares it through a FileProvider
 * URI as the attachment of an email chooser, and finally logs the report and dismisses the dialog.
 * If no email activity can be started, the report is copied to the clipboard instead.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.qualemex.launcher.homereset.HomeReset;
import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.launcher.preferences.fragments.TopLevelPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

/**
 * Holds the dialog's input views and their layouts, which the preferences fragment passes in when
 * it builds the dialog, so every press reads the current field contents.
 */
final class SupportEmailSubmitListener implements MaterialDialog.SingleButtonCallback {
    private final TopLevelPreferences preferences;
    private final TextInputLayout subjectLayout;
    private final TextInputLayout bodyLayout;
    private final TextView bodyView;
    private final String requiredMessage;
    private final TextView subjectView;

    @Override
    public void onClick(final MaterialDialog dialog, DialogAction action) {
        TopLevelPreferences preferences = this.preferences;
        TextInputLayout subjectLayout = this.subjectLayout;
        TextInputLayout bodyLayout = this.bodyLayout;
        TextView bodyView = this.bodyView;
        String requiredMessage = this.requiredMessage;
        TextView subjectView = this.subjectView;

        Context ctx = preferences.getActivity();
        // Earlier errors are cleared first, so a field the user has since filled in loses its
        // stale error on the next press.
        subjectLayout.setErrorEnabled(false);
        bodyLayout.setErrorEnabled(false);
        boolean error = false;
        // The body is checked before the subject. When both are empty, the subject's requestFocus
        // runs last, so the subject field ends up focused while both show the required message.
        if (TextUtils.isEmpty(bodyView.getText())) {
            bodyLayout.setError(requiredMessage);
            bodyLayout.setErrorEnabled(true);
            bodyView.requestFocus();
            error = true;
        }

        if (TextUtils.isEmpty(subjectView.getText())) {
            subjectLayout.setError(requiredMessage);
            subjectLayout.setErrorEnabled(true);
            subjectView.requestFocus();
            error = true;
        }

        if (!error) {
            // The report starts with the user's own text, followed by a separator line before the
            // diagnostics.
            StringBuilder sb = new StringBuilder(bodyView.getText());
            sb.append("\n---\n");
            String edition;
            // The edition label is chosen by BadgePrefs.DEFAULT.unreadCountActive; the same flag
            // adds the edition word to the email subject below.
            if (BadgePrefs.DEFAULT.unreadCountActive) {
                edition = "Nova Launcher Prime: ";
            } else {
                edition = "Nova Launcher: ";
            }

            sb.append(edition);

            try {
                PackageManager packageManager = ctx.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo("com.qualemex.launcher", 0);
                // Writes version name, version code and the APK digest from computeApkMd5. If the
                // package lookup fails, "Not installed" is written instead.
                sb.append(packageInfo.versionName).append(' ').append(packageInfo.versionCode);
                sb.append(' ').append(LauncherAppState.getInstance().computeApkMd5()).append('\n');
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("Not installed\n");
            }

            sb.append("Device: ").append(Build.BRAND).append(' ').append(Build.MODEL).append(' ').append(Build.DISPLAY).append('\n');
            sb.append("Android: ").append(Build.VERSION.RELEASE).append(' ').append(Build.VERSION.SDK_INT);
            // Build.VERSION.PREVIEW_SDK_INT exists only from API 23, and it is positive only on
            // preview builds, so release devices get no suffix.
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.PREVIEW_SDK_INT > 0) {
                sb.append(" Preview ").append(Build.VERSION.PREVIEW_SDK_INT);
            }

            sb.append('\n');
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, including areas taken by system bars.
            // A 1920-by-1080 screen at 420 dpi is written as "1920×1080 420".
            preferences.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            sb.append("Display: ").append(metrics.heightPixels).append('×').append(metrics.widthPixels).append(' ').append(metrics.densityDpi).append('\n');
            Configuration configuration = preferences.getResources().getConfiguration();
            sb.append("Locale: ").append(configuration.locale).append('\n');
            // Records the boolean result of BrowserPackages.isAnyPackageInstalled, using the
            // application package manager.
            sb.append("PPP?: ").append(BrowserPackages.isAnyPackageInstalled(preferences.getActivity().getApplicationContext().getPackageManager())).append('\n');
            sb.append("Google Now:");

            try {
                PackageInfo pi = ctx.getApplicationContext().getPackageManager().getPackageInfo("com.qualemex.launcherclientproxy", 0);
                // The companion version is printed when any of the updated-system, debuggable or
                // system flags is set; otherwise it is marked invalid. A missing package is only
                // logged, and nothing is appended for it.
                if((pi.applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_DEBUGGABLE | ApplicationInfo.FLAG_SYSTEM)) != 0) {
                    sb.append(" Companion v").append(pi.versionName).append(" (").append(pi.versionCode).append(")");
                } else {
                    sb.append(" Companion invalid. Not debuggable or system app");
                }
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.log(e);
            }
            if(LauncherAppState.isLauncherSignatureValid(ctx)) {
                sb.append(" System app");
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                sb.append(" Too old (< Lollipop)");
            }

            try {
                PackageInfo pi = ctx.getApplicationContext().getPackageManager().getPackageInfo("com.google.android.googlequicksearchbox", 0);
                sb.append(" Google v").append(pi.versionName).append(" (").append(pi.versionCode).append(")");
            } catch (PackageManager.NameNotFoundException e) {
                sb.append(" Google not installed");
            }
            sb.append("\n");

            sb.append("Weather setting: ");
            // The weather line has three outcomes: "Disabled" when the labs flag is off, "Upgrade"
            // when both flags are on, and "Labs" otherwise.
            if(BadgePrefs.DEFAULT.prefs.getBoolean("labs_show_weather", false)) {
                if(BadgePrefs.DEFAULT.prefs.getBoolean("labs_show_weather_from_upgrade", false)) {
                    sb.append("Upgrade\n");
                } else {
                    sb.append("Labs\n");
                }
            } else {
                sb.append("Disabled\n");
            }

            ComponentName defLauncher = HomeReset.findDefaultHome(preferences.getActivity().getApplicationContext().getPackageManager());
            // With no default home found, the null value is appended through append(Object), which
            // writes the text "null".
            sb.append("Default launcher: ").append(defLauncher != null ? defLauncher.flattenToShortString() : defLauncher).append('\n');
            sb.append("Rooted: ").append(RootManager.hasSuBinary());

            // Module list contents are appended only when the read returns non-empty text.
            // TextUtils.isEmpty treats a null result as empty, too.
            String xposed = FileUtil.readFile("/data/data/de.robv.android.xposed.installer/conf/modules.list");
            if (!TextUtils.isEmpty(xposed)) {
                sb.append("Xposed: ").append(xposed).append("\n");
            }

            // This newline ends the line begun by the root check, whether or not module text was
            // added in between.
            sb.append('\n');
            sb.append("TeslaUnread: ");
            try {
                PackageInfo tuPi = ctx.getPackageManager().getPackageInfo(BadgePrefs.SettingsTypes.UnreadProvider.TESLA.getPackageName(), 0);
                sb.append(tuPi.versionName).append(' ').append(tuPi.versionCode).append("\n");
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("Not installed\n");
            }
            sb.append("Sesame: ");
            try {
                PackageInfo sesamePi = ctx.getPackageManager().getPackageInfo("ninja.sesame.app.edge", 0);
                sb.append(sesamePi.versionName).append(' ').append(sesamePi.versionCode).append(' ');
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("Not installed").append(' ');
            }
            // Records the current values of the two integration toggles after that app's version.
            sb.append(LauncherPrefs.getInstance().sesameAppSearch.get()).append(' ');
            sb.append(LauncherPrefs.getInstance().sesameShortcutMenu.get()).append('\n');

                sb.append("Dynamic Badges: ");
                // Below JELLY_BEAN_MR2 only a version note is written. Otherwise the line records
                // whether badges are enabled, the provider name, and the listener object, or
                // "null" when none is running.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sb.append("NO (Android version too old)\n");
                } else {
                    sb.append(BadgePrefs.DEFAULT.unreadCountEnabled).append(' ');
                    sb.append(BadgePrefs.DEFAULT.unreadCountProvider.name()).append(' ');
                    NotificationListener listener = NotificationListener.getInstance();
                    sb.append(listener).append('\n');
                    // Full dumps from the listener, the badge manager and the blacklist are added
                    // only when badges are enabled, the provider is built in, and a listener
                    // instance exists.
                    if (BadgePrefs.DEFAULT.unreadCountEnabled && BadgePrefs.DEFAULT.unreadCountProvider.isBuiltIn() && listener != null) {
                        listener.dump(preferences.getActivity(), sb);
                        BadgeManager.getInstance().dump(preferences.getActivity(), sb);
                        BadgePrefs.DEFAULT.blacklist.appendTo(sb.append("Badge Blacklist: "));
                    }
                }

            sb.append("\n\n");
            sb.append("Current preferences:\n");
            // Every entry in the default shared preferences is appended through
            // BadgePrefs.dumpPrefs.
            BadgePrefs.dumpPrefs(PreferenceManager.getDefaultSharedPreferences(ctx), sb);
            sb.append("\n\n");
            LauncherAppState.getInstance();
            LauncherAppState.getCrashReporter().dump(sb);
            String crashlog = null;

            try {
                File f = ctx.getFileStreamPath("crashlog.txt");
                long now = System.currentTimeMillis();
                // The crash log is included only if it was modified within the last 86,400,000 ms
                // (24 hours) and not in the future. A missing file reports lastModified 0, which
                // fails this test, so crashlog stays null.
                if (f.lastModified() < now &&  now - 86400000L < f.lastModified()) {
                    crashlog = FileUtil.readFile(f.getAbsolutePath());
                }
            } catch (Throwable ignored) {
                // Ignored
            }

            if (!TextUtils.isEmpty(crashlog)) {
                sb.append("\n\n\n    ----\n").append(crashlog).append("\n");
            }

            // mkdirs creates the subdirectory under the cache dir. The attachment path must sit
            // inside a location the FileProvider is configured to serve.
            File debugFile = new File(preferences.getActivity().getCacheDir(), "fileprovider_temp/supportDetails.txt");
            debugFile.getParentFile().mkdirs();
            try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(debugFile));
                try {
                    bw.write(sb.toString());
                } finally {
                    bw.close();
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }

            // The authority is the package name plus ".fileprovider", and it must match a
            // FileProvider declared in the app manifest, or getUriForFile throws.
            Uri debugUri = FileProvider.getUriForFile(preferences.getActivity(), "com.qualemex.launcher" + ".fileprovider", debugFile);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type directs the chooser toward apps that handle email.
            sendIntent.setType("message/rfc822");
            final String[] EMAIL = new String[1];
            SupportInfo info = SupportInfo.getInstance(preferences.getActivity());
            String supportEmail;

            // The address comes from SupportInfo unless that object is null or its email is empty;
            // in either case the fixed default address is used.
            if (info == null || TextUtils.isEmpty(supportEmail = info.getEmail())) {
                supportEmail = "support@launcher.example";
            }
            EMAIL[0] = supportEmail;

            sendIntent.putExtra(Intent.EXTRA_EMAIL, EMAIL);
            // The subject is prefixed with the edition, adding "Prime" when unreadCountActive is
            // set, and the version name, then the user's subject.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Nova Launcher " + (BadgePrefs.DEFAULT.unreadCountActive ? "Prime " : "") + AppInfo.getVersionName(ctx) + ": " + subjectView.getText());
            // The email text carries only the user's body; the full report travels as the
            // EXTRA_STREAM attachment.
            sendIntent.putExtra(Intent.EXTRA_TEXT, bodyView.getText());
            sendIntent.putExtra(Intent.EXTRA_STREAM, debugUri);
            try {
                ctx.startActivity(Intent.createChooser(sendIntent, "Email"));
            } catch (Exception ex) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(sb.toString());
                Toast.makeText(ctx, "No activity found for email. Bug report copied to clipboard.", Toast.LENGTH_LONG).show();

                TaggedLogger.forTag("BugReport").log(sendIntent.getStringExtra(Intent.EXTRA_TEXT));
            }

            TaggedLogger.log("Debug Log\n\n" + sb, new Object[0]);
            // Dismissal happens only here, after a send attempt; validation failures return
            // earlier and leave the dialog open.
            dialog.dismiss();
        }
    }

    SupportEmailSubmitListener(TopLevelPreferences preferences, TextInputLayout subjectLayout, TextInputLayout bodyLayout, TextView bodyView, String requiredMessage, TextView subjectView) {
        this.preferences = preferences;
        this.subjectLayout = subjectLayout;
        this.bodyLayout = bodyLayout;
        this.bodyView = bodyView;
        this.requiredMessage = requiredMessage;
        this.subjectView = subjectView;
    }
}
