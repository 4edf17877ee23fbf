/*
 * Writes error messages under the tag "ctxmgr" when that tag is loggable at error level. It
 * returns the text it logged, or an empty string when nothing was logged.
 */
package app.launcher;

import android.util.Log;

public final class ContextLog {
    private static boolean enabled;

    static {
        ContextLog.enabled = false;
    }

    /**
     * No-argument form: errorMsg is appended as is, so logError("Sync", "failed") gives
     * "[Sync]failed".
     */
    public static String logError(String msg, String errorMsg) {
        if (isLoggable(6)) {
            msg = formatMessage(msg, errorMsg, new Object[0]);
            Log.e("ctxmgr", msg);
            return msg;
        }
        return "";
    }

    /**
     * errorMsg is used as a format pattern for arg, so logErrorArg("Sync", "code=%d", 7) gives
     * "[Sync]code=7".
     */
    public static String logErrorArg(String msg, String errorMsg, final Object arg) {
        if (isLoggable(6)) {
            msg = formatMessage(msg, errorMsg, new Object[]{arg});
            Log.e("ctxmgr", msg);
            return msg;
        }
        return "";
    }

    private static String formatMessage(final String msg, String errorMsg, final Object... args) {
        if (args.length == 0) {
            return String.format("[%s]%s", msg, errorMsg);
        } else {
            String formattedMsg = String.valueOf(String.format("[%s]", msg));
            errorMsg = String.valueOf(String.format(errorMsg, args));
            // An empty formatted message leaves only the bracketed prefix, such as "[Sync]".
            if (errorMsg.length() != 0) {
                return formattedMsg.concat(errorMsg);
            } else {
                return new String(formattedMsg);
            }
        }
    }

    /**
     * Level 6 is Log.ERROR.
     */
    private static boolean isLoggable(final int n) {
        return Log.isLoggable("ctxmgr", 6);
    }
}
