/*
 * Holds per-client location state: the context, the service holder, a mock-mode flag, and three
 * maps from listener keys to the holders registered with the service.
 * LocationClientImpl.disconnect locks each map while it empties it. contentClient is only
 * initialised here.
 */
package app.launcher;

import android.content.ContentProviderClient;
import android.content.Context;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

public final class LocationClientState {
    final Context context;
    final Map<ListenerKey<Object>, ActivityListenerHolder> activityListeners = new HashMap();
    final ServiceHolder<GoogleLocationManager> locationClient;
    boolean locationEnabled = false;
    final Map<ListenerKey<LocationListener>, LocationListenerHolder> locationListeners = new HashMap();
    private ContentProviderClient contentClient = null;
    /**
     * Despite its name, this map holds LocationAvailabilityHolder instances keyed by
     * LocationCallback.
     */
    final Map<ListenerKey<LocationCallback>, LocationAvailabilityHolder> geofenceListeners = new HashMap();

    public LocationClientState(Context context, ServiceHolder<GoogleLocationManager> locationClient) {
        this.context = context;
        this.locationClient = locationClient;
    }
}
