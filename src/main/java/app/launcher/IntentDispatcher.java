/*
 * Declares a dispatcher that handles a request code with Intent data, and a host that launches
 * Intents on its behalf.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

public interface IntentDispatcher {

    boolean dispatchRequest(Context context, int requestCode, Intent data);

    interface Host {
        Context getContext();
        void launchWith(Intent intent, IntentDispatcher dispatcher);
    }
}
