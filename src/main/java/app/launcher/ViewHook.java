package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The hook through which the poison day/night activities could give a device the Lollipop look
 * it lacks: Resources that serve themed and tinted drawables, views made in their place, touches
 * that move ripple hotspots. The app needs Android 5.0 (minSdkVersion 21), whose framework draws
 * all of that itself, so the hook hands every call back unchanged; the pre-Lollipop pieces
 * (DrawableCacheResources, HotspotTracker) refuse to run there (LegacyGuard).
 */
public final class ViewHook {
    /**
     * One hook per activity, made as soon as it has a base context; nothing of the activity is
     * needed on the versions the app runs on.
     */
    public ViewHook(final Activity activity) {
    }

    /**
     * The activity's own Resources already carry the framework's themed drawables.
     */
    public Resources wrapResources(final Resources base) {
        return base;
    }

    /**
     * Null tells the activity to inflate the tag the framework's way, which every tag gets.
     */
    public View createView(final String name, final Context context, final AttributeSet attrs) {
        return null;
    }

    /**
     * The framework's ripples follow touches themselves; nothing is moved here.
     */
    public void dispatchTouch(final MotionEvent event) {
    }
}
