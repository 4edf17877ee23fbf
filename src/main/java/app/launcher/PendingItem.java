package app.launcher;

import android.content.ComponentName;

/**
 * An item on its way to the desktop (a widget or shortcut taken from the picker) before it has a
 * place: what it is, and the cells it wants and may be shrunk to.
 */
public class PendingItem extends IconCache {
    public ComponentName componentName;
    public int minSpanX = 1;
    public int minSpanY = 1;
}
