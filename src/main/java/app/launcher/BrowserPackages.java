/*
 * Holds two sets of package names: a public list of Chrome release-channel packages, and a private
 * array whose entries are built at class load from long arrays through LongArrayText.
 * isAnyPackageInstalled probes only the private array through the package manager.
 */
package app.launcher;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class BrowserPackages {
    /**
     * Arrays.asList gives a fixed-size list, so callers that try add or remove get
     * UnsupportedOperationException.
     */
    public static final List<String> chromePackages = Arrays.asList(new String[]{
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.chrome.canary"
    });

    /**
     * Each entry is the toString of a LongArrayText built from these longs during class
     * initialization, so the names exist only once that code has run.
     */
    private static final String packageNames[] = {
            new LongArrayText(new long[]{-8505093523982170421L, -7663624939487671720L,
                    6059776823494086957L, -3724981651575166510L, -8962188060796364040L,
                    3744957253291084858L, 8188668174559902358L, -5669926494158807801L})
                    .toString(),
            new LongArrayText(new long[]{5878118542243349746L, 8217141465753154512L,
                    2642224280714520322L, -9119439120642886619L, 6746300614801872325L,
                    537734709973098676L, -3686722389832371537L, -2157756718794532171L})
                    .toString(),
            new LongArrayText(new long[]{5722428343878061426L, 3993786580096221132L,
                    5120223989053786553L, -6293104966743801593L, -7169935293084017048L,
                    1321004813306518858L, -7993269842144111059L, -3777558118039866245L})
                    .toString(),
            new LongArrayText(new long[]{2724102684600604512L, 3277072238055800443L,
                    2752591412081158609L, -1702618277869430347L, -6560422782293174582L,
                    1384470202779594985L, 1744384825207782910L, 2016565799086212585L})
                    .toString()
    };

    /**
     * Stops at the first name the package manager resolves, so the order of the array only changes
     * how many lookups run. Flags 0 asks for no extra package details. It returns false when every
     * lookup throws NameNotFoundException.
     */
    public static final boolean isAnyPackageInstalled(PackageManager pm) {
        for (String packageName : packageNames) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next package
            }
        }
        return false;
    }
}
