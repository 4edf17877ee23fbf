package app.launcher;

import android.location.Location;

/** The fused location calls made through an API client (LastLocationProvider). */
interface FusedLocationApi {
    Location getLastLocation(ApiClient apiClient);
}
