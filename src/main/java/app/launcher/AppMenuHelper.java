package app.launcher;

import com.qualemex.launcher.R;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu that a long press on an app's icon opens where the icon stands for a whole package
 * rather than one of its activities (the header of an app's group in the widget list): the
 * package's details screen, and its uninstall when the app can be removed.
 */
public final class AppMenuHelper {
    private static final String OWN_PACKAGE = "com.qualemex.launcher";

    private final Context context;

    private AppMenuHelper(final Context context) {
        this.context = context;
    }

    /**
     * The menu shows a dialog, which needs the window's own context, so each call gets a helper
     * bound to the context passed, not one shared by the process.
     */
    public static AppMenuHelper getInstance(final Context context) {
        return new AppMenuHelper(context);
    }

    /**
     * Shows the menu for the package. A null title takes the app's label. Returns false, showing
     * nothing, when the package is not installed.
     */
    public boolean showPackageMenu(final PackageUser packageUser, final CharSequence title,
                                   final DialogInterface.OnDismissListener onDismiss) {
        final String packageName = packageUser.getPackageName();
        final PackageManager pm = context.getPackageManager();
        final ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            TaggedLogger.forTag("AppMenuHelper").log("No menu for missing package %s", packageName);
            return false;
        }

        final List<Intent> intents = new ArrayList<>();
        final List<CharSequence> labels = new ArrayList<>();
        intents.add(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
        labels.add(context.getString(R.string.info_target_label));
        // System apps and the launcher itself cannot be uninstalled from here.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !OWN_PACKAGE.equals(packageName)) {
            intents.add(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
            labels.add(context.getString(R.string.delete_target_uninstall_label));
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title != null ? title : info.loadLabel(pm))
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface d, final int which) {
                        final Intent intent = intents.get(which).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ErrorLogger.log(e);
                        }
                    }
                })
                .create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
        return true;
    }
}
