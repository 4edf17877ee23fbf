/*
 * Typed handle on one SharedPreferences key. get returns the default for an absent key, otherwise
 * it reads through the Serializer. set writes through the Serializer, or removes the key for null,
 * and commits with apply. The observable, built once in the constructor, turns a caller-supplied
 * stream of changed key names into values on the main thread.
 */
package app.launcher;

import android.content.SharedPreferences;
import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

public final class Pref<T>
{
    private final T defaultValue;
    private final String key;
    private final Observable<T> observable;
    private final Serializer<T> serializer;
    private final SharedPreferences prefs;

    /**
     * keyChanges must carry the names of changed keys; only emissions equal to this key pass the
     * filter.
     */
    Pref(SharedPreferences prefs, final String key, T defaultValue, Serializer<T> serializer, Observable<String> keyChanges)
    {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
        this.serializer = serializer;
        // emit the current value once at start and again whenever this key changes
        this.observable = keyChanges.filter(new Func1<String, Boolean>()
        {
            public Boolean call(String changedKey)
            {
                return Boolean.valueOf(key.equals(changedKey));
            }
        }).startWith("<init>").observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, T>()
        {
            public T call(String changedKey)
            {
                return Pref.this.get();
            }
        });
    }

    public String getKey()
    {
        return this.key;
    }

    public T getDefaultValue()
    {
        return this.defaultValue;
    }

    public T get()
    {
        // The contains check makes an absent key yield defaultValue rather than the serializer's
        // own fallback, such as false or 0.
        if (!this.prefs.contains(this.key)) {
            return this.defaultValue;
        }
        return this.serializer.read(this.key, this.prefs);
    }

    public void set(T value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        // A null value removes the key, so a later get returns the default.
        if (value == null)
        {
            editor.remove(this.key);
        }
        else
        {
            Serializer<T> valueSerializer = this.serializer;
            String prefKey = this.key;
            valueSerializer.write(prefKey, value, editor);
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public boolean isSet()
    {
        return this.prefs.contains(this.key);
    }

    public void delete()
    {
        set(null);
    }

    public Observable<T> asObservable()
    {
        return this.observable;
    }

    public static abstract interface Serializer<T>
    {
        public abstract T read(String key, SharedPreferences prefs);

        public abstract void write(String key, T value, SharedPreferences.Editor editor);
    }
}
