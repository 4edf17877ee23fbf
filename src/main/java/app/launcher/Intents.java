package app.launcher;

import android.content.Intent;
import android.net.Uri;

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

    /**
     * Opens the store page of a package, for an app that is not installed or a paid add-on.
     * Store 1 is the Play Store, the only store the launcher links to; its market: scheme lets
     * whichever store app is installed answer. Any other store code is a caller's mistake.
     */
    public static Intent getStoreIntent(final int store, final String packageName) {
        if (store != 1) {
            throw new IllegalArgumentException("Unknown store " + store);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(packageName)));
    }

    /**
     * Starts a package's launcher activity. Unlike PackageManager.getLaunchIntentForPackage it is
     * never null, so a missing package shows up as ActivityNotFoundException when started.
     */
    public static Intent getLaunchIntent(final String packageName) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName);
    }
}
