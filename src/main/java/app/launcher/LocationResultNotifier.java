/*
 * Delivers one LocationResult to a LocationCallback. onValue casts its argument and calls
 * onLocationResult; onEmpty does nothing, and the holder passed to the constructor is not kept.
 */
package app.launcher;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

final class LocationResultNotifier implements Notifier {
    private LocationResult result;

    LocationResultNotifier(LocationAvailabilityHolder locationAvailabilityHolder, LocationResult result) {
        this.result = result;
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onValue(Object obj) {
        ((LocationCallback) obj).onLocationResult(this.result);
    }
}
