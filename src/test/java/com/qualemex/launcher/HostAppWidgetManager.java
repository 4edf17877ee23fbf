package com.qualemex.launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part: Android binds a widget id for a provider of a given profile as it does one
 * without; Robolectric's shadow knows only the call without the profile. Registered for every
 * test in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, UserHandle user, ComponentName provider, Bundle options) {
        return bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
    }
}
