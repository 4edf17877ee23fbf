/*
 * Arranges radio buttons in a GridLayout while keeping at most one of them checked, as RadioGroup
 * does. A hierarchy listener installed at construction gives id-less direct RadioButton children
 * an id and attaches ButtonCheckListener. That listener unchecks the previous button and records
 * the new id. addView handles buttons that arrive already checked, and updatingChecks makes the
 * listener ignore the programmatic unchecks this causes.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioGrid extends GridLayout {
    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // when true, checkedChangeListener discards events
    private boolean updatingChecks = false;
    // callback notified when the checked id changes
    private OnRadioCheckedListener onCheckedChangeCallback;
    // registers checkedChangeListener with added radio buttons
    private HierarchyChangeForwarder hierarchyForwarder;


    public RadioGrid(Context context) {
        super(context);
        initListeners();
    }

    public RadioGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        checkedChangeListener = new ButtonCheckListener();
        hierarchyForwarder = new HierarchyChangeForwarder();
        // Installed through super, because the override below only stores a delegate and would
        // never register the forwarder.
        super.setOnHierarchyChangeListener(hierarchyForwarder);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // An outside listener becomes the forwarder's delegate instead of replacing it. The radio
        // wiring keeps working, and the delegate still hears every add and remove.
        hierarchyForwarder.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            // addView has already recorded the checked button inflated from XML. It is checked
            // again with the guard up, then setCheckedId notifies the callback.
            updatingChecks = true;
            setButtonChecked(checkedId, true);
            updatingChecks = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so a pre-checked button takes over before the forwarder
        // attaches its listener. For example, with A checked, adding a checked B silently unchecks
        // A and then reports B.
        if (child instanceof RadioButton) {
            final RadioButton btn = (RadioButton) child;
            if (btn.isChecked()) {
                updatingChecks = true;
                if (checkedId != View.NO_ID) {
                    setButtonChecked(checkedId, false);
                }
                updatingChecks = false;
                setCheckedId(btn.getId());
            }
        }

        super.addView(child, index, params);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeCallback != null) {
            // The callback fires on every call, even when the id has not changed.
            onCheckedChangeCallback.onCheckedChanged2(this, checkedId);
        }
    }

    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, so the id need not belong to a direct child.
        // Missing ids and views that are not RadioButtons are ignored.
        final View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * Registers a callback to be invoked when the checked radio button changes.
     */
    public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
        onCheckedChangeCallback = listener;
    }

    @Override
    public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only RadioLayoutParams pass. ViewGroup converts any other params through
        // generateLayoutParams before adding the child.
        return p instanceof RadioLayoutParams;
    }

    @Override
    protected RadioLayoutParams generateDefaultLayoutParams() {
        return new RadioLayoutParams();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports itself to accessibility services as a RadioGroup, so the children are presented
        // as one exclusive choice.
        event.setClassName(RadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }

    class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (updatingChecks) {
                return;
            }
            // Unchecking the old button re-enters this method, and the flag set here makes that
            // nested call return at once. For example, with A checked, tapping B unchecks A and
            // then records B.
            updatingChecks = true;
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }
            updatingChecks = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public interface OnRadioCheckedListener {

        /**
         * <p>Called when the checked radio button has changed.</p>
         *
         * @param group the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged2(RadioGrid group, int checkedId);
    }

    class HierarchyChangeForwarder implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children are wired. The hashCode id gives an id-less button
            // a value that checkedId can record.
            if (parent == RadioGrid.this && child instanceof RadioButton) {
                if (child.getId() == View.NO_ID) {
                    child.setId(child.hashCode());
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the listener stops a removed button from changing this group's selection.
            if (parent == RadioGrid.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Per-child layout information for layouts that support margins.
     *
     */
    public static class RadioLayoutParams extends LayoutParams {

        public RadioLayoutParams() {
            super();
        }

        public RadioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                int widthAttr, int heightAttr){
            // GridLayout default width/height is WRAP_CONTENT, not MATCH_PARENT
            if (a.hasValue(widthAttr)) {

                // getLayoutDimension is only called when a value exists, because that overload
                // throws when the attribute is missing.
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
