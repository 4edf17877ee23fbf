package app.launcher;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity as the icon cache sees it, whichever platform API found it:
 * LauncherApps on API 21 and later, a ResolveInfo before that.
 */
public abstract class AppInfoSource {

    public abstract ComponentName getComponentName();

    /**
     * The profile the activity is installed in.
     */
    public abstract ProfileHandle getFailure();

    public abstract CharSequence getLabel();

    /**
     * The activity's icon drawn for the given screen density (a DisplayMetrics dpi value).
     */
    public abstract Drawable getIcon(int density);

    public abstract ApplicationInfo getApplicationInfo();

    public abstract long getLastUpdateTime();

    public abstract long getFirstInstallTime();

    /**
     * The id of the icon in the app's own resources, 0 when it has none.
     */
    public abstract int getIconResource();

    /**
     * Whether the application is installed on external storage; such apps vanish while the
     * storage is unmounted.
     */
    public boolean isFlagBitSet() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
}
