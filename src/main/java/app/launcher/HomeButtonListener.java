package app.launcher;

import com.qualemex.launcher.R;

import com.qualemex.launcher.preferences.SettingsActivity;

public final class HomeButtonListener implements DialogBuilder.ActionCallback { private final SettingsActivity activity;
    @Override
    public void onClick(DialogBuilder dialog, DialogAction which) {
      SettingsActivity activity = this.activity;
        // Binds the home button to app search, stored as a NamedIntent URI under
        // home_button_intent. apply writes asynchronously.
        LauncherSettings.DEFAULT.preferences.edit().putString("home_button_intent", new NamedIntent(activity.getString(R.string.nova_action_app_search), LauncherAction.APP_SEARCH.toIntent()).toUriString()).apply();
    }
    public HomeButtonListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
