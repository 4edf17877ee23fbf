package app.launcher;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

/**
 * Tells whether reading a picked backup needs the storage permission: a plain file on shared
 * storage does, while a content uri handed back by a picker carries its own grant.
 */
public final class UriHelper {

    private UriHelper() {
    }

    public static boolean isExternalUri(final Uri uri) {
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        final String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        return uri.getPath().startsWith(external);
    }
}
