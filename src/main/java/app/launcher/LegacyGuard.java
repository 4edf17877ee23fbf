package app.launcher;

import android.os.Build;

/**
 * Throws when a class that duplicates a framework API is used on Android 5.0 or later.
 */
public class LegacyGuard {

    /**
     * Evaluated once, when the class loads.
     */
    public static final boolean isLollipopOrLater =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Call before using a class that duplicates a framework API.
     */
    public static void assertPreLollipop(Class<?> klass) {
        if (isLollipopOrLater) {
            throw new RuntimeException(
                    "Must not use " + klass + " on Android 5.0+. "
                            + "Use the framework version instead.");
        }
    }
}
