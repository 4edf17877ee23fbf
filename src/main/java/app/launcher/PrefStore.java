package app.launcher;

import android.content.SharedPreferences;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Makes the typed Pref objects of one SharedPreferences file. All of them share one stream of
 * changed keys, which keeps a single change listener registered only while something subscribes.
 */
public final class PrefStore {
    private final SharedPreferences prefs;
    private final Observable<String> keyChanges;

    public static PrefStore create(SharedPreferences prefs) {
        return new PrefStore(prefs);
    }

    private PrefStore(final SharedPreferences prefs) {
        this.prefs = prefs;
        this.keyChanges = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                final SharedPreferences.OnSharedPreferenceChangeListener listener =
                        new SharedPreferences.OnSharedPreferenceChangeListener() {
                            @Override
                            public void onSharedPreferenceChanged(SharedPreferences changed, String key) {
                                subscriber.onNext(key);
                            }
                        };
                // SharedPreferences keeps its listeners weakly; the subscription below holds this
                // one for as long as the stream is subscribed.
                prefs.registerOnSharedPreferenceChangeListener(listener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        prefs.unregisterOnSharedPreferenceChangeListener(listener);
                    }
                }));
            }
        }).share();
    }

    public Pref<Boolean> getBoolean(String key, Boolean defaultValue) {
        return new Pref<Boolean>(prefs, key, defaultValue, BooleanPrefType.INSTANCE, keyChanges);
    }

    public Pref<Integer> getInteger(String key, Integer defaultValue) {
        return new Pref<Integer>(prefs, key, defaultValue, IntPrefType.INSTANCE, keyChanges);
    }

    public <T> Pref<T> getObject(String key, T defaultValue, Pref.Serializer<T> serializer) {
        return new Pref<T>(prefs, key, defaultValue, serializer, keyChanges);
    }
}
