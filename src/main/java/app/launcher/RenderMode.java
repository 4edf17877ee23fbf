package app.launcher;

/**
 * How the layers recorded for an icon are drawn again: not at all, the background fill with the
 * foreground over it, or the foreground alone clipped to the shape.
 */
public enum RenderMode {
    NONE,
    WITH_FG,
    NORMAL
}
