package app.launcher;

import android.os.Looper;

/**
 * Whether the caller runs on the main thread, where the measurement must not wait.
 */
final class MainThreadChecker {
    private MainThreadChecker() {
    }

    static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
