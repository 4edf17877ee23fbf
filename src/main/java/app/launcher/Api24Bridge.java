package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

/**
 * API 24 lets a work profile be paused (quiet mode) and its user stay locked after boot; the
 * apps of such a profile are shown disabled.
 */
@TargetApi(Build.VERSION_CODES.N)
class Api24Bridge extends Api23Bridge {

    Api24Bridge(Context context) {
        super(context);
    }

    @Override
    public boolean isRemovable(ProfileHandle item) {
        return userManager.isQuietModeEnabled(item.handle);
    }

    @Override
    public boolean isPinned(ProfileHandle item) {
        return userManager.isUserUnlocked(item.handle);
    }
}
