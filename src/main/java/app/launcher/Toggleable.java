/*
 * Single-method contract for objects that report whether they are currently toggled on.
 */
package app.launcher;

public interface Toggleable {
    boolean isToggled();
}
