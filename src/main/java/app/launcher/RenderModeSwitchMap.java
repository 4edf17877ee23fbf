/*
 * Maps each RenderMode ordinal to a fixed branch number from 1 to 3, with one array slot for each
 * enum value.
 */
package app.launcher;

public final class RenderModeSwitchMap {
    public static final int[] WhenMappings;
    static {
        int[] renderModeArr = new int[RenderMode.values().length];
        renderModeArr[RenderMode.NONE.ordinal()] = 1;
        renderModeArr[RenderMode.WITH_FG.ordinal()] = 2;
        renderModeArr[RenderMode.NORMAL.ordinal()] = 3;
        WhenMappings = renderModeArr;
    }
}
