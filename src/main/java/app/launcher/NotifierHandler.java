/*
 * Runs Notifier calls on its Looper's thread for one ListenerHolder, passing the holder's current
 * listener or reporting that none is set.
 */
package app.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.internal.Preconditions;

final class NotifierHandler extends Handler {
    private ListenerHolder owner;

    NotifierHandler(ListenerHolder owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        Preconditions.checkState(message.what == 1);
        ListenerHolder listenerHolder = owner;
        Notifier notifier = (Notifier) message.obj;
        // The listener is read when the message is delivered, so a listener cleared after posting
        // leads to onEmpty.
        Object object = listenerHolder.listener;
        if (object == null) {
            notifier.onEmpty();
            return;
        }
        try {
            notifier.onValue(object);
        } catch (RuntimeException e) {
            notifier.onEmpty();
            throw e;
        }
    }
}
