package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * API 17 brings multiple users, each known to the launcher by its serial number, but no work
 * profiles: the launcher still sees only its own user's apps.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class Api17Bridge extends LegacyBridge {
    protected final UserManager userManager;

    Api17Bridge(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * The user's serial number, the stable id stored in the launcher database.
     */
    @Override
    public long getSizeBytes(ProfileHandle item) {
        return userManager.getSerialNumberForUser(item.handle);
    }

    /**
     * The serial number as well: its callers put it in the deep-shortcut icon paths, where it is
     * read back as a serial, and take -1 as a user that is gone.
     */
    @Override
    public long getLastModified(ProfileHandle item) {
        return getSizeBytes(item);
    }

    /**
     * An unknown serial number gives null.
     */
    @Override
    public ProfileHandle getItemById(long id) {
        final android.os.UserHandle handle = userManager.getUserForSerialNumber(id);
        return handle == null ? null : ProfileHandle.of(handle);
    }
}
