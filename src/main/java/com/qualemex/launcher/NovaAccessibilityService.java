/*
 * An accessibility service whose only work is to publish its running instance in a static field.
 * The field is set in onCreate and cleared in onDestroy; events and interrupts are ignored.
 */
package com.qualemex.launcher;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.view.accessibility.AccessibilityEvent;

public class NovaAccessibilityService extends AccessibilityService {

    public static final ComponentName component =
            new ComponentName("com.qualemex.launcher", NovaAccessibilityService.class.getName());

    private static NovaAccessibilityService instance;
    /**
     * Returns null outside the service's lifetime, so callers must check before use.
     */
    public static NovaAccessibilityService getInstance() {
        return instance;
    }


    @Override public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override public void onAccessibilityEvent(AccessibilityEvent event) {
        return;
    }

    @Override public void onInterrupt() {
        return;
    }
}
