package app.launcher;

import android.location.Location;

final class LocationListenerHolder extends LocationListenerStub {
    private ListenerHolder<LocationUpdateListener> listener;

    @Override
    public final synchronized void onLocationChanged(Location location) {
    	listener.postNotifier(new LocationChangedNotifier(this, location));
    }
}
