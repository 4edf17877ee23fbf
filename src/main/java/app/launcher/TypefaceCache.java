/*
 * Loads fonts from assets/fonts/<name>.ttf once per name and shares them through a static map; the
 * lock spans the check and the put, so concurrent first requests create a single Typeface.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceCache {

	private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

	public static Typeface getTypeface(Context ctx, String name) {
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				Typeface t = Typeface.createFromAsset(ctx.getAssets(), String.format("fonts/%s.ttf", name));
				cache.put(name, t);
				return t;
			}
			return cache.get(name);
		}
	}


}
