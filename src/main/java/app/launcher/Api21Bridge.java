/*
 * Extends the serial-number mapping of Api17Bridge with the list of the user's profiles, and
 * badges icons and labels through the package manager.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * API 21 adds managed (work) profiles: their apps show in the launcher, badged.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Api21Bridge extends Api17Bridge {
    private final PackageManager packageManager;

    Api21Bridge(Context context) {
        super(context);
        this.packageManager = context.getPackageManager();
    }

    /**
     * Wraps each UserHandle that getUserProfiles returns in a ProfileHandle, keeping its order;
     * the list is sized to the count up front.
     */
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
     * The platform badges the drawable for the user held in item.
     */
    @Override
    public Drawable getIconFor(Drawable iconDrawable, ProfileHandle item) {
        return packageManager.getUserBadgedIcon(iconDrawable, item.handle);
    }

    /**
     * A null user leaves the label as it is.
     */
    @Override
    public CharSequence getLabelFor(CharSequence label, ProfileHandle item) {
        // The null check comes first because the badging call needs item.handle.
        if (item == null) {
            return label;
        }
        return packageManager.getUserBadgedLabel(label, item.handle);
    }
}
