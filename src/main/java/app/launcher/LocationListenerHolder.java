/*
 * Wraps each location update that arrives from the service in a LocationChangedNotifier and posts
 * it to the app's ListenerHolder. The method is synchronized, so calls on one holder never
 * overlap.
 */
package app.launcher;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

final class LocationListenerHolder extends LocationListenerStub {
    private ListenerHolder<LocationListener> listener;

    LocationListenerHolder(ListenerHolder<LocationListener> listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized void onLocationChanged(Location location) {
    	listener.postNotifier(new LocationChangedNotifier(this, location));
    }
}
