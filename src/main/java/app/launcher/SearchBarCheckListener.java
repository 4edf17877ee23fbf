/*
 * Switch listener for the search bar settings screen that sets or clears flag 1 of the edited
 * style and then refreshes the views.
 */
package app.launcher;

import android.widget.CompoundButton;

import com.qualemex.launcher.preferences.SearchBarSettingsActivity;

public final class SearchBarCheckListener implements CompoundButton.OnCheckedChangeListener { private final SearchBarSettingsActivity activity;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      SearchBarSettingsActivity activity = this.activity;
        // A new SearchBarStyle replaces searchBarConfig rather than being edited in place. It
        // copies logo, style and tint and changes only the flags, through BitFlags.set with 1 and
        // the checked state.
        activity.searchBarConfig = new SearchBarStyle(activity.searchBarConfig.logo, activity.searchBarConfig.style, activity.searchBarConfig.tint, BitFlags.set(activity.searchBarConfig.flags, 1, isChecked));
        activity.updateViews();
    }
    public SearchBarCheckListener(SearchBarSettingsActivity activity) {
        this.activity = activity;
    }
}
