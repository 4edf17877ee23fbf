package app.launcher;

import com.google.android.gms.common.internal.Preconditions;

/** Finds the location client in the API client that a location call is made through. */
final class LocationApis {
    private LocationApis() {
    }

    static LocationClientImpl getClientImpl(final ApiClient apiClient) {
        Preconditions.checkArgument(apiClient != null, "GoogleApiClient parameter is required.");
        final LocationClientImpl client = apiClient.getLocationClient();
        Preconditions.checkState(client != null,
                "GoogleApiClient is not configured to use the LocationServices.API Api. Pass this into "
                        + "GoogleApiClient.Builder#addApi() to use this feature.");
        return client;
    }
}
