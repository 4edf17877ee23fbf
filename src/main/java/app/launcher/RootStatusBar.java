package app.launcher;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Hides the status bar clock on devices where the launcher lacks the STATUS_BAR permission: a
 * root shell calls the status bar service's disable transaction in the launcher's name. The shell
 * is kept open, so the user is asked for root once and each later call is quick.
 */
public final class RootStatusBar {
    private static RootStatusBar instance;

    /**
     * The transaction number differs between platform versions, so it is read from the
     * platform's own stub class; -1 when the class is not there.
     */
    private static final int TRANSACTION_DISABLE = ReflectionUtil.getIntField(
            "com.android.internal.statusbar.IStatusBarService$Stub", "TRANSACTION_disable", -1);

    private final String packageName;
    private Process process;
    private DataOutputStream input;

    private RootStatusBar(final Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized RootStatusBar get(final Context context) {
        if (instance == null) {
            instance = new RootStatusBar(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean isConnected() {
        if (process == null) {
            return false;
        }
        try {
            process.exitValue();
            // The shell has exited, so root was refused or lost.
            process = null;
            input = null;
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * Starts the root shell. It throws when su can't be run at all; when the user refuses root
     * the shell ends soon after and isConnected() turns false.
     */
    public synchronized void connect() throws IOException {
        process = Runtime.getRuntime().exec("su");
        input = new DataOutputStream(process.getOutputStream());
    }

    /**
     * Sets the StatusBarManager disable flags, e.g. DISABLE_CLOCK; 0 restores everything.
     */
    public synchronized void disable(final int what) {
        if (input == null || TRANSACTION_DISABLE < 0) {
            return;
        }
        try {
            input.writeBytes("service call statusbar " + TRANSACTION_DISABLE + " i32 " + what
                    + " null s16 " + packageName + " > /dev/null\n");
            input.flush();
        } catch (IOException e) {
            ErrorLogger.log(e);
            process = null;
            input = null;
        }
    }
}
