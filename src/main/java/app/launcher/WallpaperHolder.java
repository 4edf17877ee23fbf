/*
 * Mutable holder for the current WallpaperSource, replaced through setSource or the public field.
 */
package app.launcher;

public final class WallpaperHolder {
    public WallpaperSource source;

    public final void setSource(final WallpaperSource source) {
        this.source = source;
    }
}
