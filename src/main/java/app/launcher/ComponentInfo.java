package app.launcher;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * Base type describing an installed component and the application it belongs to.
 */
public abstract class ComponentInfo {

    /**
     * The package-private constructor means only classes in this package can subclass it.
     */
    ComponentInfo() {}

    public abstract ComponentName getComponentName();

    public abstract ProfileHandle getFailure();

    public abstract CharSequence getLabel();

    public abstract ApplicationInfo getApplicationInfo();

    public abstract long getFirstInstallTime();

    public abstract long getLastUpdateTime();

    public abstract Drawable getIcon(int iconId);

    public abstract int getUid();

    /**
     * Checks whether the application is installed on external storage.
     *
     * @return {@code true} if the FLAG_EXTERNAL_STORAGE bit is set, {@code false} otherwise
     */
    public boolean isFlagBitSet() {
        // getApplicationInfo() must not return null here. Only the external-storage bit is tested.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
}
