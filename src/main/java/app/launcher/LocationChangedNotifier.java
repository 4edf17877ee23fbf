package app.launcher;

import android.location.Location;

/**
 * Delivers one Location to the listener. The holder argument is not kept.
 */
final class LocationChangedNotifier implements Notifier {
    private Location location;

    LocationChangedNotifier(LocationListenerHolder holder, Location location) {
        this.location = location;
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void notifyListener(Object listener) {
        ((LocationUpdateListener) listener).onLocationChanged(this.location);
    }
}
