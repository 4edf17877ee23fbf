package com.qualemex.launcher;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The host's part: on Android a launcher that is done with is destroyed. Robolectric leaves the
 * activities of a test alive, and their views stay subscribed to the process-wide settings that
 * the next test changes; so each test's launchers are destroyed when it ends. Set for every test
 * in robolectric.properties.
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
        LauncherDriver.destroyStarted();
    }
}
