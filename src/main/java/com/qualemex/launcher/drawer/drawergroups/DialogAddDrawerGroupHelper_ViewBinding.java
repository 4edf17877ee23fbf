/*
 * Fills the six annotated view fields of DialogAddDrawerGroupHelper by id from a source view, and
 * sets them back to null on unbind. ButterKnife.bind in the helper's constructor locates and runs
 * this constructor, so the fields are usable only after that call and until unbind.
 */
package com.qualemex.launcher.drawer.drawergroups;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.shared.colorpicker.ColorPickerButton;

import butterknife.internal.Utils;

public class DialogAddDrawerGroupHelper_ViewBinding implements Unbinder {
    private DialogAddDrawerGroupHelper target;

    public DialogAddDrawerGroupHelper_ViewBinding(DialogAddDrawerGroupHelper target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class;
        // the quoted field name appears in that error.
        target.mLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabel'", EditText.class);
        target.mLabelHint = Utils.findRequiredViewAsType(source, R.id.label_hint, "field 'mLabelHint'", TextView.class);
        target.mKeepApps = Utils.findRequiredViewAsType(source, R.id.keep_apps, "field 'mKeepApps'", TintableSwitchCompat.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'mSpinner'", Spinner.class);
        target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'mColorPicker'", ColorPickerButton.class);
        target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageView.class);
    }

    @Override
    public void unbind() {
        DialogAddDrawerGroupHelper target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind hit the IllegalStateException above, so
        // bindings can be cleared only once.
        this.target = null;
        target.mLabel = null;
        target.mLabelHint = null;
        target.mKeepApps = null;
        target.mSpinner = null;
        target.mColorPicker = null;
        target.mIconView = null;
    }
}
