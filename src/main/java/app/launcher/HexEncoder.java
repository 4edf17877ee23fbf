package app.launcher;

/**
 * Lowercase hex with two digits per byte, so leading zeros are kept (unlike BigInteger).
 */
public final class HexEncoder {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexEncoder() {
    }

    public static char[] toHexChars(final byte[] bytes) {
        final char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return out;
    }
}
