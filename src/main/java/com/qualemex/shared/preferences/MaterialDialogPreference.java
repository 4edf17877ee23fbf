/*
 * Shows a MaterialDialog when the preference is clicked, and on dismissal reports whether the
 * recorded button result was positive. showDialog builds the dialog from the title, icon, message,
 * button texts and optional inflated layout read from XML attributes. It then lets
 * onPrepareBuilder adjust the builder and registers itself as the dismiss listener. Button
 * callbacks only set dialogResult; onDismiss then unregisters the activity-destroy hook, clears
 * the dialog's internal message payloads, nulls the dialog field and calls onDialogClosed. While
 * the dialog is open at save time, its state is parcelled in SavedState, and restore reopens it
 * through showDialog with that bundle.
 */
package com.qualemex.shared.preferences;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.ErrorLogger;
import com.qualemex.launcher.R;

/**
 * A Preference that opens a MaterialDialog when clicked. It reports the button that
 * closed the dialog to onDialogClosed, and it reopens the dialog after its instance state is saved
 * and restored.
 */
public class MaterialDialogPreference
       extends Preference
       implements DialogInterface.OnDismissListener,
                  PreferenceManager.OnActivityDestroyListener, MaterialDialog.ListCallback {

    /**
     * Dialog's message fields are only looked up below this API level; at or above it the three
     * Field constants stay null and clearMessageObject does nothing.
     */
    private static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Private Dialog fields holding the cancel, dismiss and show Message objects; each is null
     * when its lookup fails or on Lollipop and later.
     */
    private static final Field cancelMessageField;
    private static final Field dismissMessageField;
    private static final Field showMessageField;

    /**
     * Reflective handles to PreferenceManager's destroy-listener registration methods; both are
     * null if either lookup throws, and callers skip the calls then.
     */
    private static final Method registerDestroyListenerMethod;
    private static final Method unregisterDestroyListenerMethod;

    static {
        //WARNING: reflection
        cancelMessageField = isLollipopOrLater ? null : findField(Dialog.class, "mCancelMessage");
        dismissMessageField = isLollipopOrLater ? null : findField(Dialog.class, "mDismissMessage");
        showMessageField = isLollipopOrLater ? null : findField(Dialog.class, "mShowMessage");

        Method mRegDestroy = null, mUnregDestroy = null;
      // The labelled block lets the catch leave early, so setAccessible is never called on a null
      // Method.
      try_reflection: {
        try {
            mRegDestroy = PreferenceManager.class.getDeclaredMethod(
                "registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            mUnregDestroy = PreferenceManager.class.getDeclaredMethod(
                "unregisterOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
        } catch (NoSuchMethodException e) {
            ErrorLogger.log(e);
            // Both are reset because the first lookup may have succeeded before the second one
            // failed.
            mRegDestroy = null;
            mUnregDestroy = null;
            break try_reflection;
        }
        mRegDestroy.setAccessible(true);
        mUnregDestroy.setAccessible(true);
      }
        registerDestroyListenerMethod = mRegDestroy;
        unregisterDestroyListenerMethod = mUnregDestroy;
    }

    /**
     * Holds a DialogInterface.BUTTON_* constant; onDismiss passes true to onDialogClosed only when
     * it equals BUTTON_POSITIVE.
     */
    protected int dialogResult;

    private MaterialDialog dialog;

    private CharSequence dialogTitle;
    private Drawable dialogIcon;
    private CharSequence dialogMessage;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private int dialogLayoutId;
    /**
     * Context used to build the dialog and inflate its layout: a theme wrapper when
     * dialogContentContext is set, otherwise the preference's own context.
     */
    private android.content.Context dialogContext;
    /**
     * Builder from the latest showDialog call, replaced on each show.
     */
    private MaterialDialog.Builder dialogBuilder;

    /**
     * Optional listener attached to the dialog's title frame after each show; null means none is
     * attached.
     */
    private View.OnLongClickListener titleLongClickListener = null;

    /**
     * Routes button presses to the overridable onDialog* hooks, which only record dialogResult;
     * the dialog's own dismissal then leads to onDismiss.
     */
    private MaterialDialog.ButtonCallback dialogCallbacks = new MaterialDialog.ButtonCallback() {
        @Override
        public void onNeutral(MaterialDialog dialog) {
            MaterialDialogPreference.this.onDialogNeutral(dialog);
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
            MaterialDialogPreference.this.onDialogPositive(dialog);
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
            MaterialDialogPreference.this.onDialogNegative(dialog);
        }

    };

    public MaterialDialogPreference(android.content.Context context, AttributeSet attrs,
            int defStyle) {

        super(context, attrs, defStyle);
        // This constructor passes 0 as defStyleRes, so only the style attribute supplies defaults.
        readAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialDialogPreference(android.content.Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public MaterialDialogPreference(android.content.Context context, AttributeSet attrs) {
        // Defaults to the platform dialog preference style, so XML-declared instances pick up the
        // standard dialog attributes.
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public MaterialDialogPreference(android.content.Context context) {
        this(context, null);
    }

    /**
     * Reads the dialog attributes from the MaterialDialogPreference styleable; the TypedArray is
     * recycled at the end and must not be used after that.
     */
    private void readAttributes(android.content.Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaterialDialogPreference, defStyleAttr, defStyleRes);

        dialogTitle = a.getString(R.styleable.MaterialDialogPreference_android_dialogTitle);
        if (dialogTitle == null) {
            // Falls back to the preference title, which the super constructor has already read.
            dialogTitle = getTitle();
        }

        dialogMessage = a.getString(R.styleable.MaterialDialogPreference_android_dialogMessage);
        dialogIcon = a.getDrawable(R.styleable.MaterialDialogPreference_android_dialogIcon);

        if (a.hasValue(R.styleable.MaterialDialogPreference_android_positiveButtonText)) {
            positiveButtonText = a.getString(R.styleable.MaterialDialogPreference_android_positiveButtonText);
        } else {
            // Without an explicit attribute, the buttons default to the app's done and cancel
            // strings.
            positiveButtonText = context.getString(R.string.done);
        }
        if (a.hasValue(R.styleable.MaterialDialogPreference_android_negativeButtonText)) {
            negativeButtonText = a.getString(
                    R.styleable.MaterialDialogPreference_android_negativeButtonText);
        } else {
            negativeButtonText = context.getString(R.string.cancel);
        }

        // Keeps the field's current value as the default, which is 0 during construction and means
        // no custom layout.
        dialogLayoutId = a.getResourceId(R.styleable.MaterialDialogPreference_android_dialogLayout,
                dialogLayoutId);

        if (a.hasValue(R.styleable.MaterialDialogPreference_dialogContentContext)) {
            // The given style resource wraps getContext() in a ContextThemeWrapper, so the dialog
            // contents use that theme.
            dialogContext = new android.view.ContextThemeWrapper(getContext(),
                    a.getResourceId(R.styleable.MaterialDialogPreference_dialogContentContext,
                            0));
        } else {
            dialogContext = getContext();
        }

        a.recycle();
    }

    public CharSequence getDialogMessage() {
        return dialogMessage;
    }

    public void setPositiveButtonText(CharSequence text) {
        this.positiveButtonText = text;
    }

    public void setPositiveButtonTextRes(int resId) {
        setPositiveButtonText(getContext().getString(resId));
    }

    public void setDialogLayoutId(int dialogLayoutId) {
        this.dialogLayoutId = dialogLayoutId;
    }

    /**
     * Subclass hook, called after showDialog has set dialogResult to BUTTON_NEGATIVE and filled in
     * the builder. This base version changes the default to BUTTON_POSITIVE, so a dismissal with
     * no button press (outside touch or back) reports positive. Overrides that skip super keep the
     * negative default.
     */
    public void onPrepareBuilder(MaterialDialog.Builder dialogBuilder) {
        dialogResult = DialogInterface.BUTTON_POSITIVE;
    }

    @Override
    protected void onClick() {
        // A new dialog opens only when none exists or the previous one is not showing, so repeated
        // clicks do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            SystemClock.uptimeMillis();

            showDialog(null);
        }
    }

    /**
     * Builds and shows the dialog. state is a bundle from MaterialDialog.onSaveInstanceState when
     * reopening after a restore, or null on a click.
     */
    protected void showDialog(Bundle state) {
        android.content.Context context = getDialogContext();
        // Default result before any button press; onPrepareBuilder may replace it.
        dialogResult = DialogInterface.BUTTON_NEGATIVE;

        dialogBuilder = new MaterialDialog.Builder(context)
                .icon(dialogIcon)
                .positiveText(positiveButtonText)
                .negativeText(negativeButtonText)
                .callback(dialogCallbacks);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // A title is set only when the screen is taller than 360 dp; for example, 1080 px at
        // density 3.0 gives exactly 360.0, so no title.
        if (metrics.heightPixels / metrics.density > 360) {
            dialogBuilder.title(dialogTitle);
        }

        // With a custom layout, the message goes into its android.R.id.message view; otherwise the
        // message becomes the dialog's plain content.
        View contentView = createDialogView(context);
        if (contentView != null) {
            updateMessageView(contentView);
            dialogBuilder.customView(contentView, false);
        } else {
            dialogBuilder.content(dialogMessage);
        }

        // Called after everything else is set, so subclass changes override the texts and content
        // set above.
        onPrepareBuilder(dialogBuilder);

        // Registers for activity destruction so onActivityDestroy can dismiss an open dialog;
        // failures are only logged.
        if (registerDestroyListenerMethod != null) {
            try {
                registerDestroyListenerMethod.invoke(getPreferenceManager(), this);
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (InvocationTargetException e) {
                ErrorLogger.log(e);
            }
        }
        final MaterialDialog dialog = dialogBuilder.build();
        this.dialog = dialog;

        // Saved dialog state is applied after build and before show.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }

        if (shouldAdjustSoftInput()) {
            // Keeps the soft keyboard visible while the dialog is up, for subclasses that return
            // true from shouldAdjustSoftInput.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Every way of closing (button, outside touch or a programmatic dismiss) ends in
        // onDismiss.
        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        // The title frame is looked up after show(), once the dialog's views exist; a consumed
        // long click also closes the dialog.
        if (titleLongClickListener != null) {
            getDialog().findViewById(R.id.titleFrame)
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            boolean consumed = titleLongClickListener.onLongClick(v);
                            if (consumed) {
                                dialog.dismiss();
                            }
                            return consumed;
                        }
                    });
        }
    }

    public void setTitleLongClickListener(View.OnLongClickListener listener) {
        titleLongClickListener = listener;
    }

    protected android.content.Context getDialogContext() {
        return dialogContext;
    }

    protected boolean shouldAdjustSoftInput() {
        return false;
    }

    /**
     * Returns null when no layout id is set, which makes showDialog use the plain message instead.
     */
    public View createDialogView(Context context) {
        return dialogLayoutId != 0
                ? LayoutInflater.from(context).inflate(dialogLayoutId, null)
                : null;
    }

    /**
     * Hides android.R.id.message when the message is null or empty, and sets its text only when
     * that view is a TextView; layouts without that id are left untouched.
     */
    public void updateMessageView(View content) {
        View messageView = content.findViewById(android.R.id.message);
        if (messageView != null) {
            final CharSequence message = getDialogMessage();
            int newVis = View.VISIBLE;
            if (TextUtils.isEmpty(message)) {
                newVis = View.GONE;
            } else {
                if (messageView instanceof TextView) {
                    ((TextView) messageView).setText(message);
                }
            }
            if (messageView.getVisibility() != newVis) {
                messageView.setVisibility(newVis);
            }
        }
    }

    /**
     * Returns the declared field made accessible, or null when start is null, the field does not
     * exist or access is denied; failures are not logged.
     */
    private static Field findField(Class<?> start, String name) {
        Field f = null;
        if (start != null) {
            try {
                Field declaredField = start.getDeclaredField(name);
                declaredField.setAccessible(true);
                f = declaredField;
            } catch (final SecurityException e) {
            } catch (final NoSuchFieldException e) {
            }
        }
        return f;
    }

    /**
     * Sets obj of the Message stored in field f to null, so the message no longer carries its
     * payload; nothing happens for a null dialog, a null field or an empty field.
     */
    private static void clearMessageObject(Dialog dialog, Field f) {
        if (dialog != null && f != null) {
            try {
                Object msg = f.get(dialog);
                if (msg != null && msg instanceof Message) {
                    ((Message) msg).obj = null;
                }
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Runs for every dismissal. It unregisters the destroy hook and clears the message payloads
     * while the dialog field is still set. It then nulls the field before calling onDialogClosed,
     * so getDialog() returns null inside that hook.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (unregisterDestroyListenerMethod != null) {
            try {
                unregisterDestroyListenerMethod.invoke(getPreferenceManager(), this);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

        clearMessageObject(getDialog(), cancelMessageField);
        clearMessageObject(getDialog(), dismissMessageField);
        clearMessageObject(getDialog(), showMessageField);

        this.dialog = null;
        onDialogClosed(dialogResult == DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Hook for subclasses; positiveResult is true only when dialogResult is BUTTON_POSITIVE at
     * dismissal.
     */
    public void onDialogClosed(boolean positiveResult) {
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    /**
     * Called by PreferenceManager through the reflective registration; dismissing here passes
     * through onDismiss and therefore onDialogClosed.
     */
    @Override
    public void onActivityDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Wraps the super state only while the dialog is showing; otherwise the plain super state is
     * returned and restore reopens nothing.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Save the dialog state
        if (dialog != null && dialog.isShowing()) {
            final SavedState myState = new SavedState(superState);
            myState.dialogShowing = true;
            myState.dialogState = dialog.onSaveInstanceState();
            return myState;
        } else {
            return superState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The class match is exact, so a subclass's own saved-state type is handed to super
        // unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.dialogShowing) {
            // Reopens the dialog with its saved bundle, so the user sees it again after the
            // restore.
            showDialog(myState.dialogState);
        }
    }

    /**
     * The three button hooks only record the pressed button; subclasses may override them to act
     * on it.
     */
    protected void onDialogNeutral(MaterialDialog dialogBuilder) {
        dialogResult = DialogInterface.BUTTON_NEUTRAL;
    }

    protected void onDialogNegative(MaterialDialog dialogBuilder) {
        dialogResult = DialogInterface.BUTTON_NEGATIVE;
    }

    protected void onDialogPositive(MaterialDialog dialogBuilder) {
        dialogResult = DialogInterface.BUTTON_POSITIVE;
    }

    /**
     * List item callback required by MaterialDialog.ListCallback; the base class ignores
     * selections.
     */
    @Override
    public void onSelection(MaterialDialog dialog, View view, int which,
            CharSequence itemText) {
    }

    /**
     * SavedState, a subclass of {@link Preference.BaseSavedState}, will store the state of this preference.
     */
    static class SavedState extends Preference.BaseSavedState {
        /**
         * Recreates SavedState from a Parcel written by writeToParcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean dialogShowing;
        Bundle dialogState;

        public SavedState(Parcel source) {
            super(source);
            // Reads the fields in the order writeToParcel writes them: superclass data, the flag
            // as 0 or 1, then the dialog bundle.
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        /**
         * Used when saving; onSaveInstanceState fills in both fields afterwards.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
}
