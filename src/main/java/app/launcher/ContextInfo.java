package app.launcher;

/**
 * A context entry as ContextInfoCreator rebuilds it from a parcel: the fields with ids 2 to 11,
 * in that order. Nothing in this app reads them yet.
 */
public final class ContextInfo {
    private final String field2;
    private final String field3;
    private final int field4;
    private final String field5;
    private final int field6;
    private final int field7;
    private final String field8;
    private final String field9;
    private final int field10;
    private final int field11;

    ContextInfo(final String field2, final String field3, final int field4, final String field5, final int field6,
            final int field7, final String field8, final String field9, final int field10, final int field11) {
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
        this.field10 = field10;
        this.field11 = field11;
    }
}
