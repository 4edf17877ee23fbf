package app.launcher;

import android.content.Intent;

/**
 * Facts about the intents that shortcut-creating activities hand back.
 */
public final class ShortcutIntentUtil {

    /**
     * The action of the contacts app's direct-dial shortcuts. Only system apps may start it, so a
     * launcher that kept it would have a shortcut that never calls.
     */
    private static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

    private ShortcutIntentUtil() {
    }

    /** True for a direct-dial shortcut that has to be turned into a plain ACTION_CALL; false for null. */
    public static boolean isDirectDial(final Intent intent) {
        return intent != null && ACTION_CALL_PRIVILEGED.equals(intent.getAction());
    }
}
