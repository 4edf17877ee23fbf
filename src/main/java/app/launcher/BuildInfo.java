package app.launcher;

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

    public boolean isValid() {
        return infoClass != null;
    }
}
