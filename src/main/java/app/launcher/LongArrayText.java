package app.launcher;

/**
 * A string that the code keeps hidden as longs. Its decoding is not part of this tree and is not
 * written here: hidden strings stay hidden, so toString gives the longs in hex, which names nothing
 * that a lookup can find.
 */
public final class LongArrayText {
    private final long[] parts;

    public LongArrayText(final long[] parts) {
        this.parts = parts;
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        for (final long part : parts) {
            text.append(Long.toHexString(part));
        }
        return text.toString();
    }
}
