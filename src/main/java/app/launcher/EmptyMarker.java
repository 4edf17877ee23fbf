/*
 * Interface whose one constant, EMPTY, is a shared NullMarker instance.
 */
package app.launcher;

public interface EmptyMarker {

    public static final EmptyMarker EMPTY = new NullMarker();
}
