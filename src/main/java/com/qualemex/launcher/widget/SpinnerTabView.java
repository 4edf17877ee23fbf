/*
 * A tab label that can own a popup menu: clicking an unselected tab passes the click to a listener
 * set from outside, while clicking the already selected tab opens or closes the popup. Each
 * constructor registers the view as its own click listener through the superclass, and
 * setOnClickListener only stores the outside listener, so the two never replace each other.
 * Attaching a popup anchors it to this view, installs a drag-to-open touch listener used only
 * while the tab is selected, and adds a spinner drawable state.
 */
package com.qualemex.launcher.widget;

import com.qualemex.launcher.R;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.launcher.ActionSheet;
import app.launcher.KeyHandlingTextView;
import app.launcher.TabStripIndicator;

public class SpinnerTabView extends KeyHandlingTextView implements View.OnClickListener, View.OnTouchListener {
    private static final int[] spinnerStateSet = new int[]{R.attr.state_has_spinner};
    ActionSheet popupController = null;
    private View.OnClickListener clickListener = null;
    private View.OnTouchListener dragTouchListener = null;
    private boolean useSmallTabs = false;

    public SpinnerTabView(Context context) {
        super(context);
        attachClickHandler();
    }

    private void attachClickHandler() {
        // Calls super directly because this class's setOnClickListener only stores the outside
        // listener.
        super.setOnClickListener(this);
    }

    public SpinnerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachClickHandler();
    }

    public SpinnerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachClickHandler();
    }

    public void setListPopupWindow(ActionSheet popupController) {
        this.popupController = popupController;
        if (this.popupController != null) {
            this.popupController.setAnchorView(this);
            dragTouchListener = this.popupController.createDragToOpenListener(this);
            setOnTouchListener(this);
        } else {
            dragTouchListener = null;
            setOnTouchListener(null);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for extra slots so mergeDrawableStates has room for the spinner state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (popupController != null) {
            mergeDrawableStates(drawableState, spinnerStateSet);
        }
        return drawableState;
    }

    public void onDraw(Canvas paramCanvas) {
        // With small tabs on, the label is not drawn at all.
        if (!useSmallTabs)
            super.onDraw(paramCanvas);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // A tap on an unselected tab goes to the outside listener; only a tap on the selected tab
        // reaches the popup.
        if (!v.isSelected()) {
            clickListener.onClick(v);
        } else if (popupController != null){
            togglePopup();
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press, a TabStripIndicator two levels up is shown; the event then still goes
                // on to normal handling.
                if (getParent().getParent() instanceof TabStripIndicator)
                    ((TabStripIndicator)getParent().getParent()).show();
                break;
        }
        return super.onTouchEvent(e);
    }

    public void togglePopup() {
        if (this.popupController != null) {
            if (this.popupController.isShowing()) {
                this.popupController.dismiss();
            } else {
                this.popupController.show();
            }
        }
    }

    public void setUseSmallTabs(boolean useSmallTabs) {
        this.useSmallTabs = useSmallTabs;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false for an unselected tab or when no popup is set, so the view's normal touch
        // handling runs and a drag opens the popup only from the selected tab.
        return v.isSelected() && dragTouchListener != null && dragTouchListener.onTouch(v, event);
    }
}
