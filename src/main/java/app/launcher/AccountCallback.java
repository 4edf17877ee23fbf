/*
 * Empty interface with no methods; ContextAccount keeps a static field of this type.
 */
package app.launcher;

public interface AccountCallback {
}
