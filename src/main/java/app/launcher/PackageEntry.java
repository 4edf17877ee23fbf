package app.launcher;

public class PackageEntry
{
    public final String label;
    public final String label2;
    public final long label3;

    /**
     * The first argument is stored in label2 and the second in label, not in that order.
     */
    public PackageEntry(String first, String second, long value)
    {
        this.label2 = first;
        this.label = second;
        this.label3 = value;
    }
}
