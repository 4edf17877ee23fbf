/*
 * Single-method interface that returns a name string for a ContextItem.
 */
package app.launcher;

public interface NameResolver {
    String resolveName(ContextItem item);
}
