/*
 * Mutable box that holds one untyped value, reachable within the package.
 */
package app.launcher;

public final class Holder {
    Object value;
}
