/*
 * Builds a dialog that shows a plain-text device report and can send it by email. buildDebugDialog
 * gathers these parts into one string, in this order: build fields, display metrics,
 * configuration, lastCrashLog, getprop output, a check for two installed packages, every default
 * shared preference as XML, and last the saved crash log file. The same string is shown in a
 * scrollable TextView and becomes the email body. When no app accepts the email intent, the string
 * goes to the clipboard instead.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import com.afollestad.materialdialogs.MaterialDialog;

public class DebugInfoDialog {
    /**
     * Extra text for the next report. It is appended under an Extra: line only when non-empty, and
     * as a public static it keeps its value until it is reassigned.
     */
    public static String lastCrashLog = "";

    public static Dialog buildDebugDialog(final Activity activity) {
        String crashLog = "";
        // If crashlog.txt in the app's files directory is missing or unreadable, the error is only
        // logged. crashLog stays empty and the report still builds.
        try {
            crashLog = FileUtil.readFile(activity.getFileStreamPath("crashlog.txt").getAbsolutePath());
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        StringBuilder sb = new StringBuilder();

        DisplayMetrics dm = new DisplayMetrics();
        LauncherUtils.getDisplayMetrics(activity.getWindowManager().getDefaultDisplay(), dm);

        String info_display = dm.toString();

        {
            sb
                    .append("MANUFACTURER: ").append(Build.MANUFACTURER).append("\n")
                    .append("BRAND: ").append(Build.BRAND).append("\n")
                    .append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n")
                    .append("VERSION.SDK_INT: ").append(Build.VERSION.SDK_INT).append(' ')
                    .append(ReflectionUtil.getIntField(Build.VERSION.class, "PREVIEW_SDK_INT", 0))
                    .append("\n")
                    .append("BOARD: ").append(Build.BOARD).append("\n")
                    .append("DEVICE: ").append(Build.DEVICE).append("\n")
                    .append("DISPLAY: ").append(Build.DISPLAY).append("\n")
                    .append("HARDWARE: ").append(Build.HARDWARE).append("\n")
                    .append("MODEL: ").append(Build.MODEL).append("\n")
                    .append("PRODUCT: ").append(Build.PRODUCT).append("\n")
                    .append("CPU ABI: ").append(Build.CPU_ABI).append(" ").append(Build.CPU_ABI2).append("\n");

            sb
                    .append("Display Metrics: ").append(info_display).append("\n");

            Configuration c = activity.getResources().getConfiguration();
            sb
                    .append("Configuration: ").append(c.locale).append(" ").append(c.mcc).append(" ").append(c.mnc).append(' ').append(c.uiMode).append(" ").append(DayNightManager.getInstance().getNightMode());
            // The full Configuration toString goes on its own line, after the short summary of
            // locale, mcc, mnc, uiMode and night mode.
            sb.append("\n").append(c).append("\n");
        }

        if (!TextUtils.isEmpty(lastCrashLog)) {
            sb.append("Extra: ").append(lastCrashLog).append("\n");
        }

        // Appends the output of getprop as run through a new Shell instance.
        sb.append(new Shell().sh.run("getprop").output).append("\n");

        PackageManager pm = activity.getPackageManager();
        // Each flag is true when the named package is installed with a launchable activity. The
        // labelled line is written only when at least one is found, and it lists each one found.
        boolean fd = pm.getLaunchIntentForPackage("cc.madkite.freedom") != null;
        boolean lp = pm.getLaunchIntentForPackage("com.forpda.lp")      != null;

        if (fd || lp) {
            sb.append("114: ");
            if (fd) sb.append("FD ");
            if (lp) sb.append("LP ");
            sb.append("\n");
        }

        try {
            Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
            StringWriter sw = new StringWriter();

            // The header is appended only after serialization succeeds. An XmlPullParserException
            // or IOException therefore leaves no empty preferences section, just a log entry.
            PreferencesXml.writeMapXml(all, sw);
            sb.append("\n\nCurrent preferences:\n");
            sb.append(sw.toString());
        } catch (XmlPullParserException e) {
            ErrorLogger.log(e);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        // The crash log file goes last, after a ---- separator.
        sb.append("\n\n\n    ----\n").append(crashLog).append("\n");

        final String debugInfo = sb.toString();

        TextView view = new TextView(activity);
        view.setPadding(8,8,8,8);
        view.setText(debugInfo);

        // Passing true to customView wraps the TextView in a scroll view. Email is the positive
        // button, and OK only dismisses the dialog.
        Dialog dialog = new MaterialDialog.Builder(activity)
                .title("Debug Info")
                .customView(view, true)
                .cancelable(true)
                .positiveText("Email")
                .negativeText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@launcher.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Debug: Nova "
                                + AppInfo.getVersionName(activity)
                                + " " + Build.MODEL);

                        intent.putExtra(Intent.EXTRA_TEXT, debugInfo);

                        // Any exception from startActivity, such as no app handling ACTION_SEND,
                        // triggers the fallback. The report is copied to the clipboard, a toast is
                        // shown, and the text is logged under the BugReport tag.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(intent.getStringExtra(Intent.EXTRA_TEXT));

                            Toast.makeText(activity, "No activity found for email. Bug report copied to clipboard.", Toast.LENGTH_LONG).show();
                            TaggedLogger.forTag("BugReport").log(intent.getStringExtra(Intent.EXTRA_TEXT));
                        }
                    }

                })
                .build();

        // Long-pressing the title frame throws a RuntimeException out of the UI event handler, and
        // nothing here catches it.
        View titleView = dialog.findViewById(R.id.titleFrame);
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                throw new RuntimeException("Debug onLongClick");
            }
        });

        return dialog;
    }
}
