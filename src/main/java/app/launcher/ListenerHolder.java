/*
 * Holds a listener that can be cleared at any time and sends Notifier calls to it on a given
 * Looper's thread through NotifierHandler. The handler reads the listener only when each message
 * runs.
 */
package app.launcher;

import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;

public final class ListenerHolder<L> {
    volatile L listener;
    private NotifierHandler handler;

    ListenerHolder(Looper looper, L listener) {
        this.handler = new NotifierHandler(this, looper);
        this.listener = listener;
    }

    public final void postNotifier(Notifier<? super L> notifier) {
        Preconditions.checkNotNull(notifier, "Notifier must not be null");
        // Message code 1 is the only code NotifierHandler accepts.
        handler.sendMessage(handler.obtainMessage(1, notifier));
    }

    public final void clearListener() {
        listener = null;
    }
}
