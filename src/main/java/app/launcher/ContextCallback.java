/*
 * Empty marker interface in this package; it declares no methods.
 */
package app.launcher;

public interface ContextCallback {
}
