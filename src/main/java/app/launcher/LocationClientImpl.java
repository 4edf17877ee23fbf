/*
 * A client for the location service that keeps its listener registrations in a LocationClientState
 * built from the superclass's serviceHolder. disconnect holds the state's lock throughout. While
 * connected, it tells the service about every location listener, location callback and activity
 * listener, and clears each map under that map's own lock. It then turns mock mode off if it was
 * on, and finally performs the ordinary disconnect.
 */
package app.launcher;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class LocationClientImpl extends RemoteServiceClient {
    /**
     * Read by LastLocationProvider through the client; disconnect uses it as its lock.
     */
    final LocationClientState state;

    // Unregisters all remaining listeners with the service before disconnecting.
    @Override
    public final void disconnect() {
        synchronized (this.state) {
            // When not connected, no service calls are made and the maps keep their entries.
            if (isConnected()) {
                try {
                    LocationClientState locationClientState = this.state;
                    synchronized (locationClientState.locationListeners) {
                        for (LocationListenerHolder listenerHolder : locationClientState.locationListeners.values()) {
                            if (listenerHolder != null) {
                            	// Each location listener is sent as a removal request built from
                            	// its holder.
                            	locationClientState.locationClient.getService().removeLocationUpdates(LocationUpdateRequest.fromListener(listenerHolder, null));
                            }
                        }
                        // Reached only if every removal call succeeded; an exception skips the
                        // clear and goes to the catch.
                        locationClientState.locationListeners.clear();
                    }
                    synchronized (locationClientState.geofenceListeners) {
                        for (LocationAvailabilityHolder locationAvailabilityHolder : locationClientState.geofenceListeners.values()) {
                            if (locationAvailabilityHolder != null) {
                            	// Location callbacks from this map are sent the same way, built
                            	// from the callback holder instead.
                            	locationClientState.locationClient.getService().removeLocationUpdates(LocationUpdateRequest.fromCallback(locationAvailabilityHolder, null));
                            }
                        }
                        locationClientState.geofenceListeners.clear();
                    }
                    synchronized (locationClientState.activityListeners) {
                        for (ActivityListenerHolder activityListenerHolder : locationClientState.activityListeners.values()) {
                            if (activityListenerHolder != null) {
                            	// Activity listeners are not passed to removeLocationUpdates. Each
                            	// goes out as a requestLocationUpdates call with operation 2, the
                            	// listener's binder, and no ClientRequest or callback.
                            	locationClientState.locationClient.getService().requestLocationUpdates(new PendingLocationRequest(2, null, activityListenerHolder.asBinder(), null));
                            }
                        }
                        locationClientState.activityListeners.clear();
                    }
                    // The mock-mode call is made only if the flag is set. The flag is cleared only
                    // after that call returns without throwing.
                    if (this.state.locationEnabled) {
                        this.state.locationClient.release();
                        LocationClientState locationClientState2 = this.state;
                        locationClientState2.locationClient.getService().setMockMode(false);
                        locationClientState2.locationEnabled = false;
                    }
                } catch (Exception e) {
                    // Errors are logged rather than rethrown, so the ordinary disconnect below
                    // still runs.
                    Log.e("LocationClientImpl", "Client disconnected before listeners could be cleaned up", e);
                }
            }
            // Runs in every case: connected or not, and whether or not cleanup succeeded.
            super.disconnect();
        }
    }

    public LocationClientImpl(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener, String clientName, ClientSettings settings) {
        super(context, looper, callbacks, failedListener, clientName, settings);
        // Uses the serviceHolder that the superclass constructor set up.
        this.state = new LocationClientState(context, this.serviceHolder);
    }
}
