/*
 * Pref serializer for Boolean values, backed by the SharedPreferences boolean getter and setter;
 * it holds no state, so the single INSTANCE is shared.
 */
package app.launcher;

import android.content.SharedPreferences;

final class BooleanPrefType
        implements Pref.Serializer<Boolean>
{
    static final BooleanPrefType INSTANCE = new BooleanPrefType();

    public Boolean read(String key, SharedPreferences prefs)
    {
        // A missing key reads as false here, although Pref.get checks contains first and returns
        // its own default before this is reached.
        return Boolean.valueOf(prefs.getBoolean(key, false));
    }

    public void write(String key, Boolean value, SharedPreferences.Editor editor)
    {
        // Unboxing a null value would throw; Pref.set removes the key for null and never passes
        // null here.
        editor.putBoolean(key, value.booleanValue());
    }
}
