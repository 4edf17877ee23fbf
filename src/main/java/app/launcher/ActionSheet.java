package app.launcher;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * The launcher's popup list (tab spinners, overflow menus, pickers). It is the support library's
 * ListPopupWindow with two hooks for subclasses: measureContent runs just before the popup is
 * shown, so a subclass can size it from its items, and onDismiss both closes it and runs whenever
 * it closes, however it was closed.
 */
public class ActionSheet extends ListPopupWindow {

    /** The caller's own dismiss listener; the popup's real listener is onDismiss, which calls it. */
    private PopupWindow.OnDismissListener dismissListener;

    public ActionSheet(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ActionSheet.this.onDismiss();
            }
        });
    }

    /**
     * The width asked for with setWidth: a pixel size, or MATCH_PARENT / WRAP_CONTENT (-2, the
     * default, which subclasses read as "size me from my content").
     */
    public int getWidthParam() {
        return getWidth();
    }

    /** Called before every show; the base popup keeps the size it was given. */
    public void measureContent() {
    }

    @Override
    public void show() {
        measureContent();
        super.show();
    }

    /**
     * Closes the popup and tells the caller's listener. Reached both from the popup itself once it
     * has closed and from ActivityPopupRegistry, which calls it to close an open popup; in the
     * second case dismiss() brings it back here, so the listener hears of one close once.
     */
    public void onDismiss() {
        if (isShowing()) {
            dismiss();
            return;
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }
}
