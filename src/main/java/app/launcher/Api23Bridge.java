package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

/**
 * API 23 changes nothing the launcher asks about profiles; it is its own step in the chain so
 * each release keeps a bridge of its own.
 */
@TargetApi(Build.VERSION_CODES.M)
class Api23Bridge extends Api21Bridge {

    Api23Bridge(Context context) {
        super(context);
    }
}
