package app.launcher;

public class ChecksumGuard {

    /**
     * The elements stay writable even though the reference is final. Only indices 0 and 4 are
     * read.
     */
    private final static byte[] magic = {
            98, 0, -3, 68, 85, 0, -92, 68,
    };

    // true when the table no longer holds its expected values
    public static boolean isMagicValid() {
        return magic[0] != 98 || magic[4] != 85 || magic[4] == 12;
    }

}
