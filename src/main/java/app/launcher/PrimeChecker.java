package app.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * What the direct-licence code entry sends with a code and the key it checks the answer with.
 * It only gathers facts about the device and parses the server's public key; it grants nothing.
 */
public final class PrimeChecker {

    private PrimeChecker() {
    }

    /**
     * Parses a base64 X.509 RSA public key; a key that does not parse is a build error, so it
     * throws unchecked.
     */
    public static PublicKey decodePublicKey(final String encoded) {
        try {
            final byte[] der = Base64.decode(encoded, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid public key", e);
        }
    }

    /**
     * The id the licence is bound to; empty when the system gives none.
     */
    public static String getDeviceId(final Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The installed version code of the package, as text; "0" when it is not installed.
     */
    public static String getVersionCode(final Context context, final String packageName) {
        try {
            return Integer.toString(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Where this copy was installed from, so support can tell store and direct installs apart;
     * empty when unknown.
     */
    public static String getExtra(final Context context) {
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
