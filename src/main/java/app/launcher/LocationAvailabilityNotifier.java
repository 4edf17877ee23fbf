/*
 * Carries one LocationAvailability value to a LocationCallback. onValue casts the listener and
 * passes the value on; onEmpty does nothing.
 */
package app.launcher;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

final class LocationAvailabilityNotifier implements Notifier {
    private LocationAvailability availability;

    /**
     * The holder argument is not stored.
     */
    LocationAvailabilityNotifier(LocationAvailabilityHolder locationAvailabilityHolder, LocationAvailability availability) {
        this.availability = availability;
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onValue(Object obj) {
        ((LocationCallback) obj).onLocationAvailability(this.availability);
    }
}
