/*
 * Keeps a multi-select choice as a set of strings and shows the chosen entries' labels as the
 * summary. savedValues holds the committed selection, which setValues mirrors to
 * SharedPreferences, while pendingValues collects edits during the dialog. onPrepareBuilder copies
 * saved into pending, and row clicks change pending. onDialogClosed commits the pending set only
 * after a positive close with a real change that the change listener accepts, then refreshes the
 * summary.
 */
package com.qualemex.shared.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import com.qualemex.launcher.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class SummaryMultiSelectListPreference extends SummaryListPreference {
    /**
     * Committed selection, read by getSelectedEntry and copied into pendingValues each time the
     * dialog opens.
     */
    private Set<String> savedValues = new HashSet<>();
    private Set<String> pendingValues = new HashSet<>();
    /**
     * Set when a click's add or remove actually altered pendingValues; because it is ORed,
     * checking and then unchecking one row still leaves it true. It is cleared on every dialog
     * close.
     */
    private boolean valueChanged;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row's ViewHolder; the checkbox is toggled first, and its new state
            // decides whether the row's entry value is added or removed.
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.checkBox.toggle();
            if (holder.checkBox.isChecked()) {
                valueChanged |= pendingValues.add(getEntryValues()[holder.position].toString());
            } else {
                valueChanged |= pendingValues.remove(getEntryValues()[holder.position].toString());
            }
        }
    };


    public SummaryMultiSelectListPreference(Context context) {
        this(context, null);
    }

    public SummaryMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDefaultRowLayout() {
        return R.layout.summary_multi_listview_row;
    }

    /**
     * Replaces the committed set with the contents of values, then writes values to storage if the
     * preference persists.
     */
    public void setValues(Set<String> values) {
        savedValues.clear();
        savedValues.addAll(values);
        persistValues(values);
    }

    @Override
    public void onPrepareBuilder(MaterialDialog.Builder builder) {
        builder.adapter(new EntryAdapter(), this);
        // Every open starts from the committed selection, so clicks made in a dialog that was
        // cancelled are dropped.
        pendingValues.clear();
        pendingValues.addAll(savedValues);
        selectedIndex = -1;
        builder.dismissListener(null);
    }

    @Override
    public CharSequence getSelectedEntry() {
        CharSequence[] e = getEntries();
        CharSequence[] ev = getEntryValues();
        StringBuilder b = new StringBuilder();
        boolean none = true;
        if (e != null && ev != null) {
            for (int i = 0; i < e.length; i++) {
                // Labels come out in entry order, not set order: entries A, B, C with values a, b,
                // c and a saved set {c, a} give "A, C". An empty or unmatched set gives "None".
                if (savedValues.contains(ev[i].toString())) {
                    if (none) {
                        none = false;
                    } else {
                        b.append(", ");
                    }
                    b.append(e[i]);
                }
            }
        }
        if (none)
            b.append("None");
        return b;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && valueChanged) {
            Set<String> newValues = pendingValues;
            // The listener receives the pending set itself; setValues then copies its contents
            // into savedValues, so later dialog edits leave the committed set alone.
            if (callChangeListener(newValues)) {
                setValues(newValues);
            }
        }
        valueChanged = false;
        refreshSummary();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Duplicate strings in the resource array collapse into one set element.
        CharSequence[] array = a.getTextArray(index);
        int len = array.length;
        HashSet set = new HashSet();
        for (int i = 0; i < len; i++) {
            set.add(array[i].toString());
        }
        return set;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        Set<String> values;
        if (restorePersistedValue) {
            values = getPersistedValues(savedValues);
        } else {
            values = (Set<String>) defaultValue;
        }
        setValues(values);
    }

    /**
     * Returns defaultReturnValue when the preference does not persist or when nothing is stored
     * under its key.
     */
    protected Set<String> getPersistedValues(Set<String> defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        //noinspection deprecation
        return getPreferenceManager().getSharedPreferences().getStringSet(
                getKey(), defaultReturnValue);
    }
    protected boolean persistValues(Set<String> values) {
        if (shouldPersist()) {
            // The stored set, or null when there is none, is compared first so that an identical
            // set causes no write; apply writes asynchronously.
            if (values.equals(getPersistedValues(null))) {
                // It's already there, so the same as persisting
                return true;
            }

            SharedPreferences.Editor editor = getEditor();
            editor.putStringSet(getKey(), values);
            editor.apply();
            return true;
        }
        return false;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup root) {
        View v = super.getItemView(position, convertView, root);
        v.setOnClickListener(itemClickListener);
        ViewHolder holder = (ViewHolder) v.getTag();
        // The checked state is reapplied from pendingValues on every bind, so recycled rows show
        // the selection being edited.
        holder.checkBox.setChecked(pendingValues.contains(getEntryValues()[holder.position].toString()));
        return v;
    }
}
