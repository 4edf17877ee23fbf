package app.launcher;

/**
 * Told once a background job has finished its work, so whoever started the job can release
 * what it held for it (WeatherSaveCallback calls it after storing the reading).
 */
interface CompletionCallback {
    void finish();
}
