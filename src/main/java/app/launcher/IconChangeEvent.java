package app.launcher;

/**
 * Notice that the icons the launcher shows may have changed, for example after an icon pack or
 * a system icon theme was updated. It carries nothing: receivers reload what they cache.
 */
public final class IconChangeEvent {
}
