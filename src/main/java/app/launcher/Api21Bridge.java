package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * API 21 adds managed (work) profiles: their apps show in the launcher, badged.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Api21Bridge extends Api17Bridge {
    private final Context context;
    private final PackageManager packageManager;

    Api21Bridge(Context context) {
        super(context);
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public List<ProfileHandle> getAllItems() {
        final List<UserHandle> handles = userManager.getUserProfiles();
        final List<ProfileHandle> profiles = new ArrayList<>(handles.size());
        for (UserHandle handle : handles) {
            profiles.add(ProfileHandle.of(handle));
        }
        return profiles;
    }

    /**
     * The platform gives no creation time for other profiles, so the time the launcher first saw
     * the profile is stored under its serial number and stands in for it.
     */
    @Override
    public long getLastModified(ProfileHandle item) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String key = "user_creation_time_" + getSizeBytes(item);
        if (!prefs.contains(key)) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
        return prefs.getLong(key, 0);
    }

    @Override
    public Drawable getIconFor(Drawable iconDrawable, ProfileHandle item) {
        return packageManager.getUserBadgedIcon(iconDrawable, item.handle);
    }

    /**
     * A null user leaves the label as it is.
     */
    @Override
    public CharSequence getLabelFor(CharSequence label, ProfileHandle item) {
        if (item == null) {
            return label;
        }
        return packageManager.getUserBadgedLabel(label, item.handle);
    }
}
