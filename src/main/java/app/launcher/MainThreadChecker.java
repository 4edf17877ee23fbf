package app.launcher;

import android.os.Looper;

/** Tells blocking measurement calls that they would hold up the main thread. */
final class MainThreadChecker {
    private MainThreadChecker() {
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
