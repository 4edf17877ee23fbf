package app.launcher;

import android.content.SharedPreferences;

/**
 * Pref serializer for Integer values, backed by the SharedPreferences int getter and setter; it
 * holds no state, so the single INSTANCE is shared.
 */
final class IntPrefType
        implements Pref.Serializer<Integer>
{
    static final IntPrefType INSTANCE = new IntPrefType();

    public Integer read(String key, SharedPreferences prefs)
    {
        // An absent key reads as 0, but Pref.get returns its own default before calling this.
        return Integer.valueOf(prefs.getInt(key, 0));
    }

    public void write(String key, Integer value, SharedPreferences.Editor editor)
    {
        // Unboxing throws on null; Pref.set removes the key instead of passing null.
        editor.putInt(key, value.intValue());
    }
}
