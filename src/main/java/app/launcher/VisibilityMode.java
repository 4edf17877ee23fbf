/*
 * Three visibility choices whose declared order is ALWAYS, ADAPTIVE, NEVER.
 */
package app.launcher;

public enum VisibilityMode {

    ALWAYS,
    ADAPTIVE,
    NEVER,

}
