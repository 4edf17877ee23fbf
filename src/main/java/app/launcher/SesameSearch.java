package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the Sesame search app's provider (ProviderUris.SEARCH_URI) for the results of a drawer
 * search query. The query text goes to the provider as a selection argument, never into the
 * selection itself. A missing or failing provider gives an empty list.
 */
public final class SesameSearch {
    private SesameSearch() {
    }

    /**
     * Runs the query and returns at most count results, in the provider's order. Rows without
     * a usable intent are skipped.
     */
    public static List<DataItem> query(final Context context, final String query, final int count) {
        final ArrayList<DataItem> results = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return results;
        }
        return read(context, ProviderUris.buildQueryUri(ProviderUris.SEARCH_URI, count), null,
                new String[]{query}, count);
    }

    /**
     * Sesame's links into the app of the package, for its icon popup: as many as
     * LINKS_LIMITED_URI asks for, in the provider's order. The package goes to the provider as a
     * selection argument.
     */
    public static List<DataItem> links(final Context context, final String packageName) {
        return read(context, ProviderUris.LINKS_LIMITED_URI, "packageName = ?", new String[]{packageName},
                Integer.MAX_VALUE);
    }

    private static List<DataItem> read(final Context context, final Uri uri, final String selection,
            final String[] args, final int count) {
        final ArrayList<DataItem> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ProviderUris.PROJECTION_COLUMNS, selection,
                    args, null);
            if (cursor == null) {
                return results;
            }
            while (cursor.moveToNext() && results.size() < count) {
                final DataItem item = readItem(cursor);
                if (item != null) {
                    results.add(item);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    private static DataItem readItem(final Cursor cursor) {
        final DataItem item = new DataItem();
        try {
            final String intentUri = getString(cursor, "intentUri");
            if (TextUtils.isEmpty(intentUri)) {
                return null;
            }
            item.intent = Intent.parseUri(intentUri, 0);
            final String directIntentUri = getString(cursor, "directIntentUri");
            item.shortcutIntent = TextUtils.isEmpty(directIntentUri)
                    ? item.intent : Intent.parseUri(directIntentUri, 0);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
        item.name = getString(cursor, "displayLabel");
        final String resultLabel = getString(cursor, "searchResultLabel");
        item.title = TextUtils.isEmpty(resultLabel) ? item.name : resultLabel;
        item.type = getString(cursor, "type");
        final String iconUri = getString(cursor, "iconUri");
        item.uri = TextUtils.isEmpty(iconUri) ? null : Uri.parse(iconUri);
        final String component = getString(cursor, "componentName");
        item.componentName = TextUtils.isEmpty(component) ? null : ComponentName.unflattenFromString(component);
        final String typeData = getString(cursor, "typeData");
        if (!TextUtils.isEmpty(typeData)) {
            try {
                item.extras = new JSONObject(typeData);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return item;
    }

    private static String getString(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
