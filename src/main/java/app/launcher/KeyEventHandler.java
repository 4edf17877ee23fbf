package app.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * D-pad handling for the drawer's tab strip: left and right walk between the tabs, up stays on
 * the strip and down hands focus to the content below, so a keyboard or remote can reach every
 * tab without landing on unrelated views.
 */
public final class KeyEventHandler {

    private KeyEventHandler() {
    }

    /**
     * Returns true when the key belongs to tab navigation. Focus only moves on the down of a key;
     * its up is still reported as handled so the view does not act on half a key press.
     */
    public static boolean handleKeyEvent(final View tab, final int keyCode, final KeyEvent event) {
        if (!(tab.getParent() instanceof ViewGroup)) {
            return false;
        }
        final ViewGroup strip = (ViewGroup) tab.getParent();
        final int index = strip.indexOfChild(tab);
        final boolean act = event.getAction() != KeyEvent.ACTION_UP;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (act) {
                    focusSibling(strip, index, -1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (act && !focusSibling(strip, index, 1) && tab.getNextFocusRightId() != View.NO_ID) {
                    final View next = tab.getRootView().findViewById(tab.getNextFocusRightId());
                    if (next != null) {
                        next.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (act) {
                    final View below = tab.focusSearch(View.FOCUS_DOWN);
                    if (below != null) {
                        below.requestFocus();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /** Focuses the nearest visible, focusable tab in the given direction; false when none is left. */
    private static boolean focusSibling(final ViewGroup strip, final int index, final int step) {
        for (int i = index + step; i >= 0 && i < strip.getChildCount(); i += step) {
            final View sibling = strip.getChildAt(i);
            if (sibling.getVisibility() == View.VISIBLE && sibling.isFocusable()) {
                return sibling.requestFocus();
            }
        }
        return false;
    }
}
