/*
 * Computes a set of static boolean flags, once when the class is initialized, from the running
 * device's build information. Most flags compare Build.VERSION.SDK_INT with one VERSION_CODES
 * constant. Two of them add a further check, and one reads the manufacturer and model instead of
 * only the level. Callers read the fields directly, so the values stay fixed for the life of the
 * process.
 */
package app.launcher;

import android.os.Build;
import android.os.Build.VERSION_CODES;

import java.util.Locale;

/*
 *
 * Platform level flags for the running device.
 *
 */
public class BuildVersionFlags {
    /**
     * Level-only flags are cumulative: a device at SDK 19 has isKitKat and isJellyBeanMr2 true but
     * isKitKatWatch false.
     */
    public static final boolean isGingerbread =
            Build.VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD;
    public static final boolean isHoneycomb =
            Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
    public static final boolean isHoneycombMr2 =
            Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean isFroyo =
            Build.VERSION.SDK_INT >= VERSION_CODES.FROYO;
    public static final boolean isEclair =
            Build.VERSION.SDK_INT >= VERSION_CODES.ECLAIR;
    public static final boolean isIceCreamSandwich =
            Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean isIceCreamSandwichMr1 =
            Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    /**
     * A release string starting with "4.0" forces this false, so a device reporting SDK 16 with
     * release "4.0.4" counts as pre-Jelly Bean here while isJellyBeanMr1 and later still follow
     * the level alone.
     */
    public static final boolean isJellyBean =
            Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN && !Build.VERSION.RELEASE.startsWith("4.0");
    public static final boolean isJellyBeanMr1 =
            Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isJellyBeanMr2 =
            Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean isKitKat =
            Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT;
    public static final boolean isKitKatWatch =
            Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT_WATCH;
    /**
     * This also needs ReflectionUtil.findClass to return non-null for LauncherActivityInfo. A
     * device claiming SDK 21 without that class gets false here, while isLollipopMr1 and
     * isMarshmallow still follow the level alone.
     */
    public static final boolean isLollipop =
            Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP && ReflectionUtil.findClass("android.content.pm.LauncherActivityInfo") != null;
    public static final boolean isLollipopMr1 =
            Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isMarshmallow =
            Build.VERSION.SDK_INT >= VERSION_CODES.M;
    
    // False only on HTC devices below Jelly Bean whose model is not a "one".
    public static final boolean isLegacyHtcSafe =
            Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN || !Build.MANUFACTURER.equalsIgnoreCase("HTC") || Build.MODEL.toLowerCase(Locale.ENGLISH).contains("one");

}
