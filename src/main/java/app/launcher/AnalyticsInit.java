package app.launcher;

import android.content.Context;

/**
 * What analytics runs with, gathered by a Builder and started once per process by LauncherAppState
 * after Bugsnag is set up.
 */
public final class AnalyticsInit {
    private final Context context;
    private final AnalyticsEvents events;

    private AnalyticsInit(final Context context, final AnalyticsEvents events) {
        this.context = context;
        this.events = events;
    }

    public static class Builder {
        private final Context context;
        private AnalyticsEvents events;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder withEvents(final AnalyticsEvents events) {
            this.events = events;
            return this;
        }

        public AnalyticsInit build() {
            return new AnalyticsInit(context, events);
        }
    }

    public static void start(final AnalyticsInit init) {
        AnalyticsEvents.start(init.events);
    }
}
