/*
 * Handles a loaded weather result. It is cast to WeatherData, passed to the presenter's listener
 * when one is set, stored as JSON under "latest_weather", and only then is onDone finished.
 */
package app.launcher;

final class WeatherSaveCallback implements Callback {
	private final WeatherIntents presenter;
	private final CompletionCallback onDone;

	@Override
	public void onWeatherLoaded(Object result) {
		WeatherIntents presenter = this.presenter;
		CompletionCallback onDone = this.onDone;
		WeatherData weather = (WeatherData) result;
		if(presenter.listener != null) {
			presenter.listener.onLoaded(weather);
		}

		BadgePrefs.DEFAULT.prefs.edit().putString("latest_weather", weather.toJson()).apply();
		onDone.finish();
	}

	WeatherSaveCallback(WeatherIntents presenter, CompletionCallback onDone) {
		this.presenter = presenter;
		this.onDone = onDone;
	}
}
