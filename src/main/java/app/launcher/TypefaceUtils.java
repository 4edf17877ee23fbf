/*
 * Resolves a font family name to a Typeface, falling back to the default faces for an empty name
 * and to a cached Roboto-Medium face for medium sans-serif before Lollipop.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TypefaceUtils 
{

    public static final String FALLBACK_FONT = null;
	
	/**
	 * An empty or null name gives a default face, and only exactly Typeface.BOLD picks the bold
	 * default.
	 */
	public static Typeface getTypeface(Context cxt, String name, int style)
    {
        if (TextUtils.isEmpty(name)) return style == Typeface.BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        if ("sans-serif-medium".equals(name) && !BuildVersionFlags.isLollipop)
        {
            return TypefaceCache.getTypeface(cxt, "Roboto-Medium");
        }
        return Typeface.create(name, style);
    }
	
}
