package app.launcher;

import android.util.Base64;

/**
 * Base64 for the licence answer's signature, failing with a checked exception so a malformed
 * answer is refused rather than crashing the check.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static byte[] decode(final String text) throws VerificationException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new VerificationException("Bad base64 in licence answer", e);
        }
    }
}
