/*
 * Switch listener that sets or clears flag 2 of the edited search bar style, asking for fine
 * location permission first when turning it on requires it.
 */
package app.launcher;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import com.qualemex.launcher.preferences.SearchBarSettingsActivity;
import android.support.v4.content.ContextCompat;

public final class SearchBarLocationListener implements CompoundButton.OnCheckedChangeListener {
    private final SearchBarSettingsActivity activity;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      SearchBarSettingsActivity activity = this.activity;
        // The permission is requested only when the switch turns on, on Marshmallow or later,
        // without the permission held. Request code 1 is how the activity's result callback
        // identifies the request. That branch leaves searchBarConfig unchanged, while every other
        // case writes flag 2 at once.
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED)
        {
            activity.requestPermissions(new String[] {"android.permission.ACCESS_FINE_LOCATION"}, 1);
        } else {
            activity.searchBarConfig = new SearchBarStyle(activity.searchBarConfig.logo, activity.searchBarConfig.style, activity.searchBarConfig.tint, BitFlags.set(activity.searchBarConfig.flags, 2, isChecked));
            activity.updateViews();
        }
    }
    public SearchBarLocationListener(SearchBarSettingsActivity activity) {
        this.activity = activity;
    }
}
