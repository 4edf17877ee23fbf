package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserManager;

import java.io.ByteArrayOutputStream;

/**
 * Collects the columns of one launcher database row. Items write themselves into it with
 * addToContentValues; {@link #build} hands the row to the content resolver or the database.
 * Values of types a row cannot hold directly are stored in their string form: intents as URIs,
 * titles as plain text.
 */
public class ItemValues {
    private final Context context;
    private final ContentValues values = new ContentValues();

    public ItemValues(final Context context) {
        this.context = context;
    }

    public void put(final String key, final Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Intent) {
            values.put(key, ((Intent) value).toUri(0));
        } else if (value instanceof NamedIntent) {
            values.put(key, ((NamedIntent) value).toUriString());
        } else {
            values.put(key, value.toString());
        }
    }

    public void remove(final String key) {
        values.remove(key);
    }

    /**
     * Stores the icon as PNG. No icon, or the profile's fallback icon, is stored as null, so the
     * item shows whatever icon its app has when it is loaded again.
     */
    public void putIcon(final Bitmap icon, final ProfileHandle user) {
        if (icon == null || LauncherAppState.getInstance().getSettingsCache()
                .isFallbackIcon(icon, user == null ? ProfileHandle.current() : user)) {
            values.putNull("icon");
            return;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(icon.getWidth() * icon.getHeight() * 4);
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        values.put("icon", out.toByteArray());
    }

    /**
     * The profile is stored as its serial number, which stays the same across reboots; -1 stands
     * for the profile the launcher runs in.
     */
    public void putProfile(final ProfileHandle user) {
        if (user == null || user.equals(ProfileHandle.current())) {
            values.put("profileId", -1L);
        } else {
            final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            values.put("profileId", userManager.getSerialNumberForUser(user.handle));
        }
    }

    public ContentValues build() {
        return values;
    }
}
