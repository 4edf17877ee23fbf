/*
 * Forwards Handler messages to a callback it holds only weakly, so the Handler does not keep that
 * callback reachable.
 */
package app.launcher;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * {@link Handler.Callback} wrapper for {@link WeakReference}.
 */
public class WeakCallbackHandler implements Handler.Callback {
    final WeakReference<Handler.Callback> callbackRef;

    public WeakCallbackHandler(Handler.Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public boolean handleMessage(Message msg) {
        final Handler.Callback callback = callbackRef.get();
        // Returns false once the callback has been collected, and the Handler then falls back to
        // its own handleMessage.
        return callback != null && callback.handleMessage(msg);
    }
}
