package app.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Turns a phone number picked from the contacts into a home-screen shortcut that calls it. The
 * contact is read off the main thread; the result is the shortcut-creation intent (name, icon and
 * the call intent), handed to the callback, which returns it as the activity's result.
 */
public final class ContactDialer {

    /** Told once the shortcut for the picked number is ready. */
    public interface DialCallback {
        void onIntentCreated(Uri contact, Intent intent);
    }

    private static final String TAG = "ContactDialer";

    private final Activity activity;
    private final DialCallback callback;

    public ContactDialer(final Activity activity, final DialCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Reads number, name and photo of the picked phone entry and builds a shortcut whose intent
     * has the given action (ACTION_CALL to call at once, ACTION_DIAL to open the dialer) on the
     * number. The shortcut result also carries the contact's URI as its data, so that read access
     * to it can be granted along with it. A contact without a number, or one that cannot be
     * read, creates nothing and the activity finishes.
     */
    public void dial(final Uri contact, final String action) {
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(final Void... params) {
                return createShortcut(contact, action);
            }

            @Override
            protected void onPostExecute(final Intent shortcut) {
                if (activity.isFinishing()) {
                    return;
                }
                if (shortcut == null) {
                    activity.finish();
                } else {
                    callback.onIntentCreated(contact, shortcut);
                }
            }
        }.execute();
    }

    private Intent createShortcut(final Uri contact, final String action) {
        String number = null;
        String name = null;
        String photoUri = null;
        final String[] projection = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        try (Cursor c = activity.getContentResolver().query(contact, projection, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                number = c.getString(0);
                name = c.getString(1);
                photoUri = c.getString(2);
            }
        } catch (RuntimeException e) {
            // A provider that refuses the read (no permission granted for the URI) lands here.
            ErrorLogger.log(e);
        }
        if (number == null || number.isEmpty()) {
            TaggedLogger.forTag(TAG).log("No phone number for %s", contact);
            return null;
        }

        final Intent call = new Intent(action, Uri.fromParts("tel", number, null));
        final Intent shortcut = new Intent();
        shortcut.setData(contact);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, call);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name != null && !name.isEmpty() ? name : number);
        final Bitmap photo = photoUri != null ? loadPhoto(Uri.parse(photoUri)) : null;
        if (photo != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, photo);
        }
        return shortcut;
    }

    /** The contact's photo at launcher icon size, or null when it has none that decodes. */
    private Bitmap loadPhoto(final Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            final Bitmap photo = in != null ? BitmapFactory.decodeStream(in) : null;
            if (photo == null) {
                return null;
            }
            final int size = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                    .getLauncherLargeIconSize();
            return Bitmap.createScaledBitmap(photo, size, size, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
