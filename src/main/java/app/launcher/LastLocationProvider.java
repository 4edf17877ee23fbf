/*
 * Answers getLastLocation by asking the location service for the last location of the app's own
 * package. Any exception thrown along the way, by release, getService or the remote call, is
 * caught and the result is null.
 */
package app.launcher;

import android.location.Location;

public final class LastLocationProvider implements FusedLocationApi {
    @Override
    public final Location getLastLocation(ApiClient apiClient) {
        LocationClientImpl client = LocationApis.getClientImpl(apiClient);
        Location location = null;
        try {
            LocationClientState locationClientState = client.state;
            locationClientState.locationClient.release();
            location = locationClientState.locationClient.getService().getLastLocationForPackage(locationClientState.context.getPackageName());
        } catch (Exception e) {
            // no location available; null is returned
        }
        return location;
    }
}
