package app.launcher;

/**
 * Version-code rules for the update and store intents.
 */
public final class Intents {

    private Intents() {
    }

    /**
     * Release version codes end in 00 (59400 is 5.5.4); the builds between them, such as 54901 to
     * 54906, are betas.
     */
    public static boolean isPrerelease(final int versionCode) {
        return versionCode % 100 != 0;
    }
}
