package app.launcher;

import android.content.Intent;

/**
 * Where a launch was clicked from, and which launches count as app launches for the recent-app
 * history (LaunchTracker).
 */
public final class ClickSource {

    /**
     * Only the opening of an app's main activity is an app launch; shortcuts, settings actions
     * and other intents are not kept.
     */
    public static boolean shouldRecord(final Intent intent) {
        return intent != null
                && intent.getComponent() != null
                && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }
}
