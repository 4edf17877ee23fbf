package app.launcher;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * Before API 17 a device has one user, so every profile question has the current user's answer.
 */
class LegacyBridge extends UserProfileManager {

    LegacyBridge() {
    }

    @Override
    public List<ProfileHandle> getAllItems() {
        return Collections.singletonList(ProfileHandle.current());
    }

    @Override
    public ProfileHandle getItemById(long id) {
        return ProfileHandle.current();
    }

    /**
     * The single user's serial number is 0.
     */
    @Override
    public long getSizeBytes(ProfileHandle item) {
        return 0;
    }

    @Override
    public long getLastModified(ProfileHandle item) {
        return 0;
    }

    /**
     * Whether the user is unlocked; a single-user device is.
     */
    @Override
    public boolean isPinned(ProfileHandle item) {
        return true;
    }

    /**
     * Whether the profile is paused (quiet mode); only work profiles can be.
     */
    @Override
    public boolean isRemovable(ProfileHandle item) {
        return false;
    }

    @Override
    public Drawable getIconFor(Drawable iconDrawable, ProfileHandle item) {
        return iconDrawable;
    }

    @Override
    public CharSequence getLabelFor(CharSequence label, ProfileHandle item) {
        return label;
    }

    @Override
    public void clearAll() {
    }
}
