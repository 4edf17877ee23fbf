/*
 * Keeps one process-wide ContextManager in an atomic reference.
 */
package app.launcher;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public final class ContextManager {
    private static final AtomicReference<ContextManager> INSTANCE = new AtomicReference<ContextManager>();

    private ContextManager(final Context context) {
    }

    public static ContextManager getInstance(final Context context) {
        // A new object is built on every call, but compareAndSet stores only the first one. The
        // context passed on later calls is dropped, and every caller receives that first instance.
        INSTANCE.compareAndSet(null, new ContextManager(context));
        return INSTANCE.get();
    }

    public static void registerClient(ClientRegistry cr) {
    }
}
