// Stand-in for the Firebase analytics SDK (com.google.firebase:firebase-analytics), which is not
// served on Maven Central and is not rebuilt here. Only the members the app calls; it records nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Holds the collection switch the app sets from its "analytics_enabled" preference; nothing is
 * collected or sent.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(final boolean enabled) {
        collectionEnabled = enabled;
    }
}
