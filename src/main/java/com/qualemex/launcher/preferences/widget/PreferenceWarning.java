/*
 * A Preference subclass constructed with a null context.
 */
package com.qualemex.launcher.preferences.widget;

import android.preference.Preference;

public class PreferenceWarning extends Preference
{
    protected PreferenceWarning()
    {
        super(null);
    }
}
