package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

/**
 * The bridge for API 25 and later; profiles behave as on API 24.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
class Api25Bridge extends Api24Bridge {

    Api25Bridge(Context context) {
        super(context);
    }
}
