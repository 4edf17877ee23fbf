package app.launcher;

import android.content.Context;

/**
 * The build-information class that a release build names in the string resource
 * build_info_class. The build counts as valid only when that class is present in the APK.
 */
public final class BuildInfo {
    private final Class<?> infoClass;

    private BuildInfo(final Class<?> infoClass) {
        this.infoClass = infoClass;
    }

    /**
     * An empty or unknown class name gives an instance that is not valid.
     */
    public static BuildInfo load(final String className) {
        Class<?> infoClass = null;
        if (className != null && !className.isEmpty()) {
            try {
                infoClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                ErrorLogger.log(e);
            }
        }
        return new BuildInfo(infoClass);
    }

    /**
     * The id that the crash reporter's build step stores as a string resource, so reports can
     * be matched to the build; null when the build stored none.
     */
    public static String getBuildId(final Context context) {
        final int id = context.getResources().getIdentifier("com.crashlytics.android.build_id", "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    public boolean isValid() {
        return infoClass != null;
    }
}
