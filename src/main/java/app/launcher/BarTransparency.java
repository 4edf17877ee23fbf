/*
 * Picks one strategy for turning system bars transparent, chosen first by platform level and then
 * by probing the device through reflection and its shared library list. Callers get a concrete
 * subclass from create and then call applyTransparency and isTransparent on their windows. The
 * remaining methods report what the chosen way supports; the defaults are available, no navigation
 * bar handling, no root and not status-bar-only.
 */
package app.launcher;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class BarTransparency {

    /**
     * Lollipop and KitKat take the standard window flag classes. Older releases try vendor setters
     * on the status bar manager class, then shared library names, and end with DummyWindowFlags
     * when nothing matches.
     */
    public static BarTransparency create(Class<?> statusBarManagerClass, PackageManager pm) {
        BarTransparency transparency = null;


        if (BuildVersionFlags.isLollipop) {
            transparency = new LollipopWindowFlags();
        } else if (BuildVersionFlags.isKitKat) {
            transparency = new KitKatWindowFlags();
        } else {
            Method setStatusBarTransparent = ReflectionUtil.findPublicMethodSilent(statusBarManagerClass, "setStatusBarTransparent", boolean.class);
            if (setStatusBarTransparent != null) transparency = new MotoWindowFlags(setStatusBarTransparent);
            else {
                final Method setNavBarTransparent = ReflectionUtil.findPublicMethodSilent(statusBarManagerClass, "setNavBarTransparent", boolean.class);
                if (setNavBarTransparent != null) transparency = new MotoXWindowFlags(setNavBarTransparent);
            }



            if (transparency == null) {
                final String[] sdklist = pm.getSystemSharedLibraryNames();

                IntentLogger.verbose("Nova", "system libs " + Arrays.toString(sdklist));
                // Scans the names from last to first and returns on the first usable match; a null
                // list gives a start of -1, so the loop is skipped. A TouchWiz or Sony name whose
                // View flag reads 0 does not return, and scanning goes on.
                for (int pos = sdklist == null ? -1 : sdklist.length - 1; pos >= 0; pos--) {
                    final String cur = sdklist[pos];
                    if ("touchwiz".equals(cur)) {
                        int flag = getFlagValue("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND");
                        if (flag != 0) {
                            return new FlagBarTransparency("touchwiz", flag);
                        }
                    } else if (!BuildVersionFlags.isJellyBeanMr2 && cur.startsWith("com.sonyericsson.navigationbar")) {
                        // The Sony flag is only considered when isJellyBeanMr2 is false.
                        int flag = getFlagValue("SYSTEM_UI_FLAG_TRANSPARENT");
                        if (flag != 0) {
                            return new FlagBarTransparency("sony", flag);
                        }
                    } else if (cur.startsWith("com.htc.")) {
                        return new HtcWindowFlags();
                    }
                }
            }

            if (transparency == null) {
                transparency = new DummyWindowFlags();
            }
        }

        return transparency;
    }

    /**
     * Reads a static int from View by name, passing 0 as the fallback; a 0 result is treated as an
     * unsupported flag.
     */
    private static final int getFlagValue(String name) {
        return ReflectionUtil.getIntField(View.class, name, 0);
    }

    public abstract boolean isActive();

    public boolean isAvailable() {
        return true;
    }

    public boolean usesNavBarTransparency() {
        return false;
    }

    /**
     * Ways that change the bars through the root helper; settings offer them only with su.
     */
    public boolean requiresRoot() {
        return false;
    }

    public boolean usesStatusBarTransparencyOnly() {
        return false;
    }

    public abstract void applyTransparency(Object service, Window window, boolean enabled);

    public abstract boolean isTransparent(Window window);

    public abstract String getName();

}
