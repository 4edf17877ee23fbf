package app.launcher;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

/**
 * Small view and theme questions that drawer and dialog code asks before drawing: whether the
 * resources are in night (dark) mode, and whether a view is on screen now, so that costly redraws
 * are skipped for views that nobody sees.
 */
public final class ResourceThemes {
    private static final Rect tmpRect = new Rect();

    private ResourceThemes() {
    }

    /**
     * True when the configuration of these resources asks for the night (dark) theme.
     */
    public static boolean isDark(final Resources res) {
        return NightModeUtils.nightModeOf(res.getConfiguration()) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True when the view is attached, shown and at least part of it lies inside the window.
     * Only called on the UI thread, so the shared rect is safe.
     */
    public static boolean isOnScreen(final View view) {
        return view.isAttachedToWindow() && view.isShown() && view.getGlobalVisibleRect(tmpRect);
    }
}
