/*
 * Extends the Intent dispatcher with a permission-result handler, and its host with a permission
 * request that names a dispatcher.
 */
package app.launcher;

import android.content.Context;

public interface PermissionDispatcher extends IntentDispatcher {
    boolean dispatchPermissions(String[] permissions, int[] results);

    interface PermissionHost extends Host {
        void requestPermissions2(String[] permissions, PermissionDispatcher dispatcher);

        @Override
        Context getContext();
    }
}
