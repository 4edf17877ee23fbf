package app.launcher;

import android.content.pm.ApplicationInfo;

/**
 * A shortcut icon given as a drawable of some app: the app whose resources hold it and the id
 * of the drawable there.
 */
public final class IconResource {
    private final ApplicationInfo applicationInfo;
    private final int resourceId;

    public IconResource(ApplicationInfo applicationInfo, int resourceId) {
        this.applicationInfo = applicationInfo;
        this.resourceId = resourceId;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * 0 means no icon.
     */
    public int getResourceId() {
        return resourceId;
    }
}
