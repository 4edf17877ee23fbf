package app.launcher;

/**
 * Bit masks packed into one int, as the search bar style stores its options (mic, weather) in a
 * single flags field that is saved as a number.
 */
public final class BitFlags {

    private BitFlags() {
    }

    public static int combine(int first, int second) {
        return first | second;
    }

    /**
     * True when any bit of mask is set in flags.
     */
    public static boolean isSet(int flags, int mask) {
        return (flags & mask) != 0;
    }

    /**
     * Returns flags with the bits of mask set or cleared; the other bits are kept.
     */
    public static int set(int flags, int mask, boolean on) {
        return on ? flags | mask : flags & ~mask;
    }
}
