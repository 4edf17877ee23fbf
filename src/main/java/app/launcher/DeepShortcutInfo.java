/*
 * Wraps a ShortcutData in an IconCache item whose itemType the constructor always sets to 6.
 */
package app.launcher;

public class DeepShortcutInfo extends IconCache {

    public ShortcutData shortcut;

    public DeepShortcutInfo(ShortcutData sh) {
        this.shortcut = sh;
        this.itemType = 6;
    }

    @Override
    public String toString() {
        return "DeepShortcut: " + shortcut;
    }

}
