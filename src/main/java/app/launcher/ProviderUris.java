/*
 * Holds fixed content-provider URIs, the column names requested from that provider and the result
 * type names, and builds query URIs by adding optional count and types parameters to a base URI.
 */
package app.launcher;

import android.net.Uri;
import android.text.TextUtils;

public class ProviderUris {
    public static final Uri LINKS_URI = Uri.parse("content://ninja.sesame.app.provider/links");
    public static final Uri LINKS_LIMITED_URI = Uri.parse("content://ninja.sesame.app.provider/links?count=5");
    public static final Uri SEARCH_URI = Uri.parse("content://ninja.sesame.app.provider/search");
    public static final Uri SEARCH_LIMITED_URI = Uri.parse("content://ninja.sesame.app.provider/search?count=15");
    public static final Uri IMAGES_URI = Uri.parse("content://ninja.sesame.app.provider/images");
    public static final String[] PROJECTION_COLUMNS = new String[]{"uri", "packageName", "componentName", "displayLabel", "searchResultLabel", "iconUri", "intentUri", "directIntentUri", "type", "typeData"};
    public static final String[] TYPE_NAMES = new String[]{"app", "contact", "shortcut"};

    /**
     * A negative count adds no count parameter, and a null or empty types array adds no types
     * parameter. Example: SEARCH_URI with 3 and "app", "contact" gives the search path with
     * count=3 and types holding app,contact joined by a comma.
     */
    public static Uri buildQueryUri(Uri baseUri, int i, String... types) {
        Uri.Builder uriBuilder = baseUri.buildUpon();
        if (i >= 0) {
            uriBuilder.appendQueryParameter("count", Integer.toString(i));
        }
        if (types != null && types.length > 0) {
            uriBuilder.appendQueryParameter("types", TextUtils.join(",", types));
        }
        return uriBuilder.build();
    }
}
