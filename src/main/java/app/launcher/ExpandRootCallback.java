/*
 * Handles the positive button of the Marshmallow slow-expand warning. When root is available it
 * starts the root manager and saves expand_notifications_root, which makes expandNotifications use
 * injected swipes; if starting root fails, the preference is not saved and a toast says so, and
 * without root the callback does nothing.
 */
package app.launcher;

import android.widget.Toast;

import java.io.IOException;
import com.afollestad.materialdialogs.MaterialDialog;

class ExpandRootCallback extends MaterialDialog.ButtonCallback {

    final StatusBarExpander expander;
    final boolean rootAvailable;

    ExpandRootCallback(StatusBarExpander expander, boolean rootAvailable) {
        this.expander = expander;
        this.rootAvailable = rootAvailable;
    }

    @Override
    public void onPositive(MaterialDialog dialogBuilder) {
        if (rootAvailable) {
            final RootManager rootManager = RootManager.getInstance(expander.context);
            try {
                rootManager.initialize();
                BadgePrefs.DEFAULT.prefs.edit()
                        .putBoolean("expand_notifications_root", true)
                        .apply();
            } catch (IOException e) {
                ErrorLogger.log(e);
                Toast.makeText(expander.context, "Could not acquire root access", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
