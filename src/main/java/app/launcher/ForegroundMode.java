/*
 * Lists three modes, NONE, NORMAL and WITH_FG, in declaration order.
 */
package app.launcher;

public enum ForegroundMode {
    NONE,
    NORMAL,
    WITH_FG
}
