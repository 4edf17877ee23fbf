package app.launcher;

/**
 * Which end of a row or column a styled element is anchored to (StyleAttributes' edges), named
 * by start and end so that right-to-left layouts mirror it.
 */
public enum AnchorSide {
    START,
    END
}
