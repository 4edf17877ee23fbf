package app.launcher;

/**
 * Receives the result of a weather load. The result is the loaded WeatherData, passed as Object
 * because the load runs through a generic background task.
 */
interface Callback {
    void onWeatherLoaded(Object result);
}
