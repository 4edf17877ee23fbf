package app.launcher;

import android.content.ComponentName;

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
