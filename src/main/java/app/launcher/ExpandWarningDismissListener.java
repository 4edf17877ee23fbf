/*
 * On any dismissal of the slow-expand warning, records it as shown so expandNotifications won't
 * offer it again, and clears the expander's dialog so a new one can be built later.
 */
package app.launcher;

import android.content.DialogInterface;

class ExpandWarningDismissListener implements DialogInterface.OnDismissListener {

    final StatusBarExpander expander;

    ExpandWarningDismissListener(StatusBarExpander expander) {
        this.expander = expander;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BadgePrefs.DEFAULT.prefs.edit()
                .putBoolean("firstrun_marshmallow_expand_warning", false)
                .apply();
        expander.dialog = null;
    }

};
