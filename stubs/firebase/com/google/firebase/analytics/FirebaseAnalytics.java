// Stand-in for the Firebase analytics SDK (com.google.firebase:firebase-analytics). Maven Central
// serves it only from 17.0.0, which needs androidx and Play services 17 and so can't sit beside the
// support library 28 here; it is not rebuilt. Only the members the app calls; it collects nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the collection switch the app sets from its "analytics_enabled" preference, in the
 * preferences where the SDK keeps it, so that it holds from one start to the next; nothing is
 * collected or sent.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final SharedPreferences prefs;

    private FirebaseAnalytics(final Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(final boolean enabled) {
        prefs.edit().putBoolean("measurement_enabled", enabled).apply();
    }
}
