/*
 * Contract for a holder of LifecycleCallbacks stored under string tags and looked up by tag and
 * class. It also exposes its Activity and starts activities for a result.
 */
package app.launcher;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleFragment {
     void addCallback(String tag, LifecycleCallback callback);
    < T extends LifecycleCallback> T getCallback(String tag, Class<T> type);
     Activity getActivity();
    void startActivityForResult(Intent intent, int requestCode);
}
