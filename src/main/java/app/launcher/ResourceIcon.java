package app.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * An icon given as a resource id of another package, as a notification's small icon is below
 * API 23. It is read from that package's resources when shown.
 */
public final class ResourceIcon implements DrawableProvider {
    private final String packageName;
    private final int resId;

    private ResourceIcon(final String packageName, final int resId) {
        this.packageName = packageName;
        this.resId = resId;
    }

    public static ResourceIcon create(final String packageName, final int resId) {
        return new ResourceIcon(packageName, resId);
    }

    @Override
    public Drawable getDrawable(final Context context) {
        try {
            final Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            return res.getDrawable(resId, null);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            // The package was removed or updated without this resource.
            ErrorLogger.log(e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "ResourceIcon{" + packageName + "/" + resId + "}";
    }
}
