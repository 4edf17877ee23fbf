package app.launcher;

/**
 * An API client as the location API reads it: it holds the location client when the location
 * API was added to it, and null otherwise.
 */
interface ApiClient {
    LocationClientImpl getLocationClient();
}
