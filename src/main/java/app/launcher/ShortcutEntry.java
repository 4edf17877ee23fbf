package app.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * An activity that creates a shortcut (it answers ACTION_CREATE_SHORTCUT), listed among the
 * widgets so the user can place its shortcut on the home screen.
 */
public final class ShortcutEntry {
    private final ResolveInfo info;
    private final PackageManager packageManager;

    private ShortcutEntry(final ResolveInfo info, final PackageManager packageManager) {
        this.info = info;
        this.packageManager = packageManager;
    }

    public static ShortcutEntry fromResolveInfo(final PackageManager packageManager, final ResolveInfo info) {
        return new ShortcutEntry(info, packageManager);
    }

    public ComponentName getComponentName() {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public CharSequence getLabel() {
        return info.loadLabel(packageManager);
    }

    /**
     * Shortcut creators are found through the package manager, which sees only this user's apps.
     */
    public ProfileHandle getUser() {
        return ProfileHandle.current();
    }
}
