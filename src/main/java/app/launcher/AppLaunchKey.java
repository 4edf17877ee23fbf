package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

/**
 * Names one app activity in one profile: the key under which icons, launch counts and deep
 * shortcuts of an app are kept.
 */
public class AppLaunchKey {
    public final ComponentName componentName;
    public final ProfileHandle user;

    public AppLaunchKey(final ComponentName componentName, final ProfileHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    /**
     * The key of the app in the badge blacklist: badges come from the notifications of a package,
     * so the package names it; an app of another profile adds that profile's serial number.
     */
    public String getBadgeKey(final Context context) {
        final String packageName = componentName.getPackageName();
        if (user == null || ProfileHandle.current().equals(user)) {
            return packageName;
        }
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return packageName + "#" + (userManager != null ? userManager.getSerialNumberForUser(user.handle) : 0);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof AppLaunchKey)) {
            return false;
        }
        final AppLaunchKey key = (AppLaunchKey) other;
        return componentName.equals(key.componentName) && user.equals(key.user);
    }

    @Override
    public int hashCode() {
        return 31 * componentName.hashCode() + user.hashCode();
    }

    @Override
    public String toString() {
        return componentName.flattenToShortString() + "#" + user;
    }
}
