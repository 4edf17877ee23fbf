package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The ad-id ping's settings. The Play services app keeps them in its "google_ads_flags"
 * preferences; where that app is absent or its preferences can't be read, every setting keeps its
 * default.
 */
final class PingConfig {
    private final SharedPreferences flags;

    PingConfig(final Context context) {
        SharedPreferences found = null;
        try {
            found = context.createPackageContext("com.google.android.gms", Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences("google_ads_flags", Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            TaggedLogger.forTag("PingConfig").log("No ad flags: %s", e);
        }
        this.flags = found;
    }

    float getFloat(final String key, final float defaultValue) {
        try {
            return this.flags == null ? defaultValue : this.flags.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            // A flag stored under another type counts as unset.
            return defaultValue;
        }
    }
}
