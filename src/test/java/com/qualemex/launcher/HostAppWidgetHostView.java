package com.qualemex.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetHostView;

/**
 * The host's part: Android gives a widget view the system's default padding when it is set up
 * for its widget; Robolectric's shadow only records the widget. Registered for every test in
 * robolectric.properties.
 */
@Implements(AppWidgetHostView.class)
public class HostAppWidgetHostView extends ShadowAppWidgetHostView {
    @RealObject
    private AppWidgetHostView realView;

    @Implementation
    @Override
    protected void setAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
        super.setAppWidget(appWidgetId, info);
        final Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(realView.getContext(), info.provider, null);
        realView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
