/*
 * Receives location callbacks from the service and wraps each event in a notifier. Each notifier
 * is posted to the wrapped ListenerHolder, so LocationAvailability and LocationResult values reach
 * the app's LocationCallback when the holder runs it.
 */
package app.launcher;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

final class LocationAvailabilityHolder extends LocationCallbackStub {
    private ListenerHolder<LocationCallback> listener;

    LocationAvailabilityHolder(ListenerHolder<LocationCallback> listener) {
        this.listener = listener;
    }

    @Override
    public final void onLocationAvailability(LocationAvailability locationAvailability) {
    	listener.postNotifier(new LocationAvailabilityNotifier(this, locationAvailability));
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
    	listener.postNotifier(new LocationResultNotifier(this, locationResult));
    }
}
