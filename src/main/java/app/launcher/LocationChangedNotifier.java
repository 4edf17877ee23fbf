/*
 * Delivers one Location to a LocationListener. onValue casts its argument and calls
 * onLocationChanged; onEmpty does nothing, and the holder argument is not kept.
 */
package app.launcher;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

final class LocationChangedNotifier implements Notifier {
    private Location location;

    LocationChangedNotifier(LocationListenerHolder holder, Location location) {
        this.location = location;
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onValue(Object listener) {
        ((LocationListener) listener).onLocationChanged(this.location);
    }
}
