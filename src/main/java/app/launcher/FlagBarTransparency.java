/*
 * Makes bars transparent by setting or clearing one vendor system UI visibility bit on the
 * window's decor view, and reports transparency by testing that bit. A flag of 0 makes
 * applyTransparency do nothing, and clearing writes only when the bit is currently set.
 */
package app.launcher;

import android.view.Window;

public class FlagBarTransparency extends BarTransparency {

    private final String name;
    private final int flag;

    protected FlagBarTransparency(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }

    @Override
    public boolean isTransparent(Window w) {
        return (w.getDecorView().getSystemUiVisibility() & flag) != 0;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void applyTransparency(Object service, Window w, boolean enabled) {
        if (enabled) {
            if (flag != 0 && w != null && w.getDecorView() != null) {
                w.getDecorView().setSystemUiVisibility(flag | w.getDecorView().getSystemUiVisibility());
            }
        } else if (flag != 0 && (flag & w.getDecorView().getSystemUiVisibility()) != 0) {
            w.getDecorView().setSystemUiVisibility(w.getDecorView().getSystemUiVisibility() & ~flag);
        }
    }

    @Override
    public String getName() {
        return name;
    }

}
