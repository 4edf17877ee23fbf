/*
 * Receives broadcasts for the actions given at construction, which are gathered into one
 * IntentFilter, and records whether it is currently registered. register passes a null permission
 * and a null handler, so any sender can deliver to it and onReceive runs on the main thread.
 */
package com.qualemex.shared.util.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class RegisterableBroadcastReceiver extends BroadcastReceiver {
    boolean registered = false;
    private String broadcastPermission = null;

    final IntentFilter intentFilter;

    public RegisterableBroadcastReceiver(String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        this.intentFilter = intentFilter;
    }

    public void register(Context context) {
        context.registerReceiver(this, intentFilter, broadcastPermission, null);
        registered = true;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
        registered = false;
    }
}
