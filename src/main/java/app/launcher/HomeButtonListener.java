/*
 * Dialog button callback for SettingsActivity that sets the home button action to app search.
 */
package app.launcher;

import com.qualemex.launcher.R;

import com.qualemex.launcher.preferences.SettingsActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public final class HomeButtonListener implements MaterialDialog.SingleButtonCallback { private final SettingsActivity activity;
    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
      SettingsActivity activity = this.activity;
        // Stores, under home_button_intent, a NamedIntent as a URI string, labelled with the
        // app-search string and holding the APP_SEARCH intent. apply() writes to disk
        // asynchronously.
        BadgePrefs.DEFAULT.prefs.edit().putString("home_button_intent", new NamedIntent(activity.getString(R.string.nova_action_app_search), LauncherAction.APP_SEARCH.toIntent()).toUriString()).apply();
    }
    public HomeButtonListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
