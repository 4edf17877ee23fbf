/*
 * Turns a Locale into the script string that ICUCompat.maximizeAndGetScript derives, for example
 * "Latn" for English. The static block picks one of two implementations once, at class load, by
 * SDK level (21 and up or not), and getLocaleName always delegates to it.
 */
package app.launcher;

import android.os.Build;
import android.support.v4.text.ICUCompat;

import java.util.Locale;

public final class LocaleNames
{
    private static LocaleNames.BaseImpl impl;

    static
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            impl = new Api21Impl();
        }
        else
        {
            impl = new BaseImpl();
        }
    }

    public static String getLocaleName(Locale locale)
    {
        return impl.getLocaleName(locale);
    }

    static class Api21Impl
            extends LocaleNames.BaseImpl
    {
        /**
         * Same call as BaseImpl, so both SDK branches give the same result.
         */
        public String getLocaleName(Locale locale)
        {
            return ICUCompat.maximizeAndGetScript(locale);
        }
    }

    static class BaseImpl
    {
        public String getLocaleName(Locale locale)
        {
            return ICUCompat.maximizeAndGetScript(locale);
        }
    }
}
