package app.launcher;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

/**
 * Source of the weather that the search bar shows. It starts from the reading stored under
 * "latest_weather" and passes on every reading handed to its listener, each paired with the
 * temperature unit the user picked, so the views redraw on either change.
 */
public final class WeatherIntents {
    /**
     * Receives a freshly loaded reading (WeatherSaveCallback calls it before storing the reading).
     */
    interface Listener {
        void onLoaded(WeatherData weather);
    }

    private static WeatherIntents instance;

    private final Context context;
    private final BehaviorSubject<WeatherData> latest;
    final Listener listener;
    /** Whether a WeatherLoadTask runs, so showing the bar again starts no second one. */
    private boolean loading;

    private WeatherIntents(final Context context) {
        this.context = context;
        final SharedPreferences prefs = BadgePrefs.DEFAULT.prefs;
        latest = BehaviorSubject.create(WeatherData.fromJson(
                prefs != null ? prefs.getString("latest_weather", null) : null));
        listener = new Listener() {
            @Override
            public void onLoaded(final WeatherData weather) {
                latest.onNext(weather);
            }
        };
    }

    public static synchronized WeatherIntents getInstance(final Context context) {
        if (instance == null) {
            instance = new WeatherIntents(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Emits on the main thread, since subscribers update views. A view subscribes when it shows
     * the weather, so this is where a fresh reading is asked for.
     */
    public Observable<Pair<WeatherData, TemperatureUnit>> observeWeather() {
        load();
        return Observable.combineLatest(latest, LauncherPrefs.getInstance().weatherUnits.asObservable(),
                new Func2<WeatherData, TemperatureUnit, Pair<WeatherData, TemperatureUnit>>() {
                    @Override
                    public Pair<WeatherData, TemperatureUnit> call(final WeatherData weather, final TemperatureUnit unit) {
                        return Pair.create(weather, unit);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    private synchronized void load() {
        if (!loading) {
            loading = new WeatherLoadTask(context, this).start();
        }
    }

    synchronized void loadFinished() {
        loading = false;
    }

    /**
     * Opens the weather: a web search for "weather", which the installed search app answers with
     * the forecast for the user's location.
     */
    public static Intent toIntent() {
        final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, "weather");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
