/*
 * Hands each thread one reused BitmapFactory.Options whose temporary decode storage is a pooled
 * byte array; every get goes through obtainOptions, which resets the ARGB_8888 config and full
 * decoding while other fields keep what the last caller set.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class DecodeOptionsLocal extends ThreadLocal {

    @Override
    public Object get() {
        return obtainOptions();
    }

    @Override
    public Object initialValue() {
        return createOptions();
    }

    protected BitmapFactory.Options createOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = ByteArrayPool.obtain();
        return options;
    }

    public BitmapFactory.Options obtainOptions() {
        final BitmapFactory.Options options = (BitmapFactory.Options) super.get();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return options;
    }

}
