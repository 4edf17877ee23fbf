package app.launcher;

import android.content.Context;

/**
 * The context that background database work, such as {@link IconDeleter}, reaches the launcher's
 * content provider through. Holding the application context keeps such work from pinning an
 * activity while it runs.
 */
public final class IconContext {
    public final Context context;

    public IconContext(final Context context) {
        this.context = context.getApplicationContext();
    }
}
