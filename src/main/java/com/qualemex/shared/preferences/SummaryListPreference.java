/*
 * List preference whose dialog shows one row per entry, each with an optional summary, an icon and
 * a check mark, and which stores the chosen entry value. Entries, values, summaries and icons come
 * from XML attributes or setters. onPrepareBuilder plugs EntryAdapter into the MaterialDialog
 * builder and removes the positive button, so tapping a row closes the dialog. onSelection records
 * the index and marks the result positive; onDialogClosed then asks the change listener and calls
 * setValue, which persists the string. The displayed summary uses the base summary as a format
 * string filled with the selected entry's label.
 */
package com.qualemex.shared.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.qualemex.launcher.R;

public class SummaryListPreference extends MaterialDialogPreference {

    /**
     * Display labels, matched to entryValues by index; must be non-null before the dialog opens.
     */
    private CharSequence[] entries;
    /**
     * Optional per-row summaries, indexed like entries.
     */
    private CharSequence[] entrySummaries;

    public SummaryListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.SummaryListPreference);

        entries = a.getTextArray(R.styleable.SummaryListPreference_entries);
        entryValues = a.getTextArray(R.styleable.SummaryListPreference_entryValues);

        entrySummaries =
                a.getTextArray(R.styleable.SummaryListPreference_entrySummaries);
        // The row layout must contain summary, checkbox and icon views, since getItemView uses
        // them without null checks; the title view is optional.
        rowLayoutId = a.getResourceId(
                R.styleable.SummaryListPreference_rowLayout, getDefaultRowLayout());

        centerIcons = a.getBoolean(
                R.styleable.SummaryListPreference_entryIconCenter, false);

        // Each item of the icon array resource becomes a drawable id, or -1 when the item has
        // none, which getItemView treats as a request for the drawable given to setEntryIcon.
        int iconsId = a.getResourceId(R.styleable.SummaryListPreference_entryIcons, -1);
        if (iconsId != -1) {
            TypedArray icons = a.getResources().obtainTypedArray(iconsId);
            entryIconIds = new int[icons.length()];
            for (int i = 0; i < icons.length(); i++) {
                entryIconIds[i] = icons.getResourceId(i, -1);
            }
            icons.recycle();
        }

        a.recycle();

        // The summary from XML becomes the format string used by getSummary.
        CharSequence cs = super.getSummary();
        baseSummary = cs != null ? cs.toString() : null;
    }

    public SummaryListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public SummaryListPreference(Context context) {
        this(context, null);
    }

    protected int getDefaultRowLayout() {
        return R.layout.summary_listview_row;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntriesRes(int enitriesRes) {
        setEntries(getContext().getResources().getTextArray(enitriesRes));
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setEntryValuesRes(int entryValuesRes) {
        setEntryValues(getContext().getResources().getTextArray(entryValuesRes));
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    /**
     * Stores and persists the value, then resets the displayed summary to baseSummary so
     * getSummary is recomputed with the new entry.
     */
    public void setValue(String value) {
        selectedValue = value;
        super.setSummary(null); // clear first so the change is always notified
        super.setSummary(baseSummary);
        persistString(value);
    }

    /**
     * Uses the selected entry's label, falling back to the raw value when it matches no entry.
     * Example: with baseSummary "Theme: %s", entries {"Light","Dark"} and values {"0","1"}, value
     * "1" gives "Theme: Dark" and value "2" gives "Theme: 2". With no value, the plain summary is
     * returned.
     */
    @Override
    public CharSequence getSummary() {
        CharSequence entry = getSelectedEntry();
        if (entry == null) {
            entry = getValue();
        }

        CharSequence summary = super.getSummary();
        if (baseSummary != null && entry != null) {
            summary = String.format(baseSummary, entry);
        }
        return summary;
    }

    /**
     * Keeps baseSummary in step with summaries set from outside; setValue and refreshSummary call
     * super directly, so they leave the base untouched.
     */
    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (summary == null && baseSummary != null) {
            baseSummary = null;
        } else if (summary != null && !summary.equals(baseSummary)) {
            baseSummary = summary.toString();
        }
    }

    private Drawable[] itemIcons;

    /**
     * The drawable array is sized from entries on the first call, so entries must be set first;
     * these drawables are used only for rows whose icon id is -1.
     */
    public void setEntryIcon(int index, Drawable icon) {
        if (itemIcons == null) {
            itemIcons = new Drawable[entries.length];
        }
        itemIcons[index] = icon;
    }

    private Drawable itemBackground;

    public void setItemBackground(Drawable background) {
        itemBackground = background;
    }

    private int[] entryIconIds;
    private boolean centerIcons = false;

    /**
     * Same mapping as the constructor's entryIcons attribute, and it replaces any earlier id list.
     */
    public void setEntryIconsRes(int iconsId) {
        TypedArray icons = getContext().getResources().obtainTypedArray(iconsId);
        entryIconIds = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            entryIconIds[i] = icons.getResourceId(i, -1);
        }
        icons.recycle();
    }

    private CharSequence[] entryValues;
    private String selectedValue;
    private String baseSummary;
    /**
     * Index checked in the open dialog. onPrepareBuilder sets it from the value and onSelection
     * from the tapped row; it is -1 when the value matches no entry.
     */
    protected int selectedIndex;
    private final int rowLayoutId;

    public String getValue() {
        return selectedValue;
    }

    /**
     * Returns null when the value has no index or the index is past the end of entries.
     */
    public CharSequence getSelectedEntry() {
        int index = getValueIndex();
        return index >= 0 && entries != null && entries.length > index
                ? entries[index]
                : null;
    }

    /**
     * Scans from the end, so with duplicate values the last match wins; returns -1 for a null
     * value, null entryValues or no match.
     */
    public int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected int getValueIndex() {
        return findIndexOfValue(selectedValue);
    }

    /**
     * Reuses convertView through the ViewHolder stored as its tag and inflates a new row only when
     * there is none. Every field is reset on each call because recycled rows keep their old
     * contents.
     */
    protected View getItemView(int position, View v, ViewGroup parent) {
        final ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(getDialogContext()).inflate(rowLayoutId, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(android.R.id.title);
            holder.summaryView = (TextView) v.findViewById(android.R.id.summary);
            holder.checkBox = (CheckedTextView) v.findViewById(android.R.id.checkbox);
            holder.iconView = (ImageView) v.findViewById(android.R.id.icon);
            if (centerIcons) {
                holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.position = position;
        if (holder.titleView != null) {
            holder.titleView.setText(entries[position]);
        }

        CharSequence summary = entrySummaries != null ? entrySummaries[position] : null;
        holder.summaryView.setText(summary);

        // A summary consisting of a single space is treated as empty and hidden.
        if (!TextUtils.isEmpty(summary) && !" ".equals(summary)) {
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.summaryView.setVisibility(View.GONE);
        }

        // -2: no icon list, -1: icon taken from itemIcons
        int icon = entryIconIds == null ? -2 : entryIconIds[position];
        if (icon == -2) {
            holder.iconView.setVisibility(View.GONE);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setContentDescription(null);
        } else if (icon == -1) {
            Drawable d = itemIcons != null && position < itemIcons.length
                    ? itemIcons[position] : null;
            holder.iconView.setImageDrawable(d);
            holder.iconView.setVisibility(View.VISIBLE);
            // The entry label becomes the icon's content description only when the row shows no
            // title text.
            if (holder.titleView == null || TextUtils.isEmpty(holder.titleView.getText())) {
                holder.iconView.setContentDescription(entries[position]);
            }
        } else {
            holder.iconView.setImageResource(icon);
            holder.iconView.setVisibility(View.VISIBLE);
            if (holder.titleView == null || TextUtils.isEmpty(holder.titleView.getText())) {
                holder.iconView.setContentDescription(entries[position]);
            }
        }

        if (itemBackground != null) {
            holder.iconView.setBackgroundDrawable(itemBackground);
        } else {
            holder.iconView.setBackgroundDrawable(null);
        }

        // The check mark follows selectedIndex, not the persisted value.
        holder.checkBox.setChecked(selectedIndex == position);

        return v;
    }

    /**
     * Overrides without calling super, so dialogResult stays BUTTON_NEGATIVE unless a row is
     * tapped; back or an outside touch therefore leaves the value unchanged.
     */
    @Override
    public void onPrepareBuilder(MaterialDialog.Builder dialogBuilder) {
        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        selectedIndex = getValueIndex();
        dialogBuilder.adapter(new EntryAdapter(), this);
        // Null positive text removes the done button, so tapping a row is the only way to choose.
        dialogBuilder.positiveText((CharSequence) null);
    }

    /**
     * Adapter over entries; each position also serves as the item and its id.
     */
    public class EntryAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Saves only on a positive close with a valid index, and only if the change listener accepts
     * the value; the summary is refreshed in every case.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
        refreshSummary();
    }

    protected void refreshSummary() {
        super.setSummary(null); // clear first so the change is always notified
        super.setSummary(baseSummary);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current value is the fallback for a missing persisted string.
        setValue(restoreValue ? getPersistedString(selectedValue) : (String) defaultValue);
    }

    /**
     * Persistent preferences reload their value from storage, so only non-persistent ones parcel
     * it.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final ListSavedState myState = new ListSavedState(superState);
        myState.value = getValue();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(ListSavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        ListSavedState myState = (ListSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }

    /**
     * SavedState, a subclass of {@link Preference.BaseSavedState}, will store the state of this preference.
     */
    static class ListSavedState extends Preference.BaseSavedState {
        String value;

        public ListSavedState(Parcel source) {
            super(source);
            // Read order matches writeToParcel: superclass data, then the value string.
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        public ListSavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<ListSavedState> CREATOR =
                new Parcelable.Creator<ListSavedState>() {
                    public ListSavedState createFromParcel(Parcel in) {
                        return new ListSavedState(in);
                    }

                    public ListSavedState[] newArray(int size) {
                        return new ListSavedState[size];
                    }
                };
    }

    /**
     * Called when a row is tapped: records its index, marks the result positive and dismisses,
     * which leads through onDismiss to onDialogClosed(true).
     */
    @Override
    public void onSelection(MaterialDialog dialog, View view, int which,
            CharSequence itemText) {
        this.selectedIndex = which;
        MaterialDialog materialDialog = getDialog();
        onDialogPositive(materialDialog);
        materialDialog.dismiss();
    }

    /**
     * Views of one row, cached as the row's tag by getItemView.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView summaryView;
        public TextView titleView;
        public CheckedTextView checkBox;
        public int position;

        protected ViewHolder() {
        }
    }
}
