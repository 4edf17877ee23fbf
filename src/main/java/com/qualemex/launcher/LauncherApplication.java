package com.qualemex.launcher;

import android.app.Application;

import app.launcher.LauncherAppState;

/**
 * The app's process: the launcher state is set up once here, before any screen, service or
 * receiver of the app runs, since the settings screens and the service reach it without the
 * launcher having started.
 */
public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LauncherAppState.init(this);
    }
}
