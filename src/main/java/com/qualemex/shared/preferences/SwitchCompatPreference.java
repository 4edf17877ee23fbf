/*
 * Shows a two-state preference with a TintableSwitchCompat and keeps the switch in step with the
 * stored checked state. A click on the row goes through the change listener and then flips the
 * switch. The switch's checked-change callback calls setChecked, which saves the value through
 * TwoStatePreference and notifies an optional ChangeListener. onBindView must run before onClick,
 * because it is what captures the switch view.
 */
package com.qualemex.shared.preferences;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.qualemex.matcompat.TintableSwitchCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.launcher.ErrorLogger;
import com.qualemex.launcher.R;
import app.launcher.BuildVersionFlags;
import app.launcher.ReflectionUtil;

public class SwitchCompatPreference extends TwoStatePreference {
    private static final Field canRecycleLayoutField;
    static {
        // Looked up only when BuildVersionFlags.isKitKat is set and isMarshmallow is not;
        // otherwise it is null and the constructor skips it.
        canRecycleLayoutField =
                BuildVersionFlags.isKitKat && !BuildVersionFlags.isMarshmallow
                        ? ReflectionUtil.findDeclaredField(Preference.class, "mCanRecycleLayout") : null;
    }

    private static final Method setRecycleEnabledMethod;
    static {
        // Looked up only for SDK levels above 25, or for SDK 25 with a preview level of 2 or more;
        // otherwise it is null.
        setRecycleEnabledMethod =
                Build.VERSION.SDK_INT > 25 || Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT >= 2
                        ? ReflectionUtil.findDeclaredMethod(Preference.class, "setRecycleEnabled", new Class[]{boolean.class}) : null;
    }

    private ChangeListener changeListener;

    private TintableSwitchCompat switchCompat = null;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setChecked(isChecked);
        }
    };

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }
    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //noinspection ResourceType
        setWidgetLayoutResource(R.layout.preference_widget_switch);

        // Reflection failures are logged and do not stop construction.
        if (canRecycleLayoutField != null) {
            try {
                canRecycleLayoutField.set(this, true);
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        }
        if (setRecycleEnabledMethod != null) {
            try {
                setRecycleEnabledMethod.invoke(this, false);
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (InvocationTargetException e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchCompat = ((TintableSwitchCompat) view.findViewById(android.R.id.checkbox));
        // The listener is detached while the switch is set to the stored state, so binding does
        // not loop back into setChecked and fire ChangeListener.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(isChecked(), false);
        switchCompat.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void onClick() {
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            // Changing the switch triggers checkedChangeListener, which does the actual
            // setChecked; when the change listener rejects the value, nothing changes.
            switchCompat.setChecked(newValue);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // ChangeListener is notified on every setChecked call, including calls that keep the same
        // value.
        if (changeListener != null) {
            changeListener.onChanged(this, checked);
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    public interface ChangeListener {
        void onChanged(Preference preference, Object value);
    }
}
