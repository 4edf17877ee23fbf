package com.qualemex.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The host's part: on Android a launcher that is done with is destroyed. Robolectric leaves the
 * activities of a test alive, and their views stay subscribed to the process-wide settings that
 * the next test changes; so each test's launchers are destroyed when it ends, with their
 * loader work run out. Set for every test in robolectric.properties.
 */
public class TestLauncherApplication extends LauncherApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            LauncherDriver.destroyStarted();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host's part: Android hands a broadcast to a manifest receiver only while it is enabled,
     * by the package manager's setting or else by its manifest. Robolectric registers each
     * manifest receiver at the start (in this form; the app's code uses the others) and always
     * delivers, so here delivery asks for the receiver's state first.
     */
    @Override
    public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, int flags) {
        final ComponentName component = new ComponentName(this, receiver.getClass());
        return super.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isEnabled(component)) {
                    receiver.setPendingResult(getPendingResult());
                    receiver.onReceive(context, intent);
                    // A receiver that went async finishes the broadcast itself.
                    setPendingResult(receiver.getPendingResult());
                }
            }
        }, filter, flags);
    }

    private boolean isEnabled(ComponentName component) {
        final int state = getPackageManager().getComponentEnabledSetting(component);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            return getPackageManager().getReceiverInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
