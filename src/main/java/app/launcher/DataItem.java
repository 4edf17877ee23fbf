package app.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * One result row of the Sesame search provider (see SesameSearch): an app, contact, shortcut or
 * web search that the drawer search lists below the matching apps, with the intents its row and
 * action buttons start.
 */
public final class DataItem {
    /** The label the row shows. */
    public String title;
    /** The plain name of the result, e.g. the contact's name, used as a fallback lookup key. */
    public String name;
    /** The result type as the provider gives it: "app", "contact", "shortcut", "search"... */
    public String type;
    /** The icon to load, or null when the row takes the icon of componentName. */
    public Uri uri;
    /** The type-specific data, e.g. "lookup" for a contact and "actions" for the action buttons. */
    public JSONObject extras = new JSONObject();
    public ProfileHandle user = ProfileHandle.current();
    /** What a tap on the row starts. */
    public Intent intent;
    /** What a row dragged to the home screen starts; the row's intent when the provider gave none. */
    public Intent shortcutIntent;
    public ComponentName componentName;
}
