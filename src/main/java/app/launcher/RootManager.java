package app.launcher;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Root access for the features that need it (expanding the status bar, HTC window flags). The
 * helper binary that runs as root lives in the app's files; it is deleted when the system
 * changes, so the next use sets it up again for the new system.
 */
public final class RootManager {
    private static RootManager instance;

    private final File binaryFile;

    private RootManager(final Context context) {
        binaryFile = new File(context.getFilesDir(), "root_helper");
    }

    public static synchronized RootManager getInstance(final Context context) {
        if (instance == null) {
            instance = new RootManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getBinaryFile() {
        return binaryFile;
    }

    /**
     * Only looks for an su file on the PATH; it does not ask for root.
     */
    public static boolean hasSuBinary() {
        final String path = System.getenv("PATH");
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (final String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a harmless command through su, which makes the root manager app ask the user. True
     * only when it was granted. Blocks until the user answers.
     */
    public static boolean requestRoot() {
        final Shell.Result result = new Shell().su.run("id");
        return result.exitCode != null && result.exitCode == 0;
    }
}
