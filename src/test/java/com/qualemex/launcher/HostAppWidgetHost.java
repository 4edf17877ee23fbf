package com.qualemex.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

/**
 * The host's part: Android starts the bound widget's configure screen for a result; Robolectric's
 * shadow has no such call. Registered for every test in robolectric.properties.
 */
@Implements(AppWidgetHost.class)
public class HostAppWidgetHost extends ShadowAppWidgetHost {

    @Implementation
    protected void startAppWidgetConfigureActivityForResult(Activity activity, int appWidgetId,
            int intentFlags, int requestCode, Bundle options) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        activity.startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(manager.getAppWidgetInfo(appWidgetId).configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), requestCode, options);
    }
}
