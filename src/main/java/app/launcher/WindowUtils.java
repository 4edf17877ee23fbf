package app.launcher;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a settings screen draw its content behind the status bar or the navigation bar, each on
 * its own, so a preview can run under a bar while the other bar stays as it is.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * From Lollipop the chosen bars become transparent and the content is laid out under them, and
     * the caller may then give a bar a colour of its own; on KitKat the bars are made translucent.
     * A bar passed as false is left as the theme draws it.
     */
    public static void setTranslucent(Window window, boolean statusBar, boolean navigationBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The bar colours apply only while the translucent flags are clear.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            final View decor = window.getDecorView();
            int visibility = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (statusBar) {
                window.setStatusBarColor(Color.TRANSPARENT);
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if (navigationBar) {
                window.setNavigationBarColor(Color.TRANSPARENT);
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            decor.setSystemUiVisibility(visibility);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (statusBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (navigationBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
}
