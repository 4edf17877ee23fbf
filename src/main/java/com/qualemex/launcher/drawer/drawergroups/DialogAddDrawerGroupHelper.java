/*
 * Runs the create-or-edit form for a drawer group: a label field, a type spinner, a color picker,
 * an icon and a keep-apps switch, bound through ButterKnife. The constructor restores state from
 * savedInstanceState, decides which controls are visible, and fills the spinner from GroupAdapter.
 * Spinner selections replace a default label and toggle controls per type. save() either edits the
 * stored group named by editId or inserts a new one through GroupStore, then notifies the activity
 * if it implements GroupSavedListener.
 */
package com.qualemex.launcher.drawer.drawergroups;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.colorpicker.ColorPickerPalette;
import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.shared.colorpicker.ColorPickerButton;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import app.launcher.ColorPickerDialog;
import app.launcher.DrawerGroup;
import app.launcher.GroupContract;
import app.launcher.GroupStore;
import app.launcher.BadgePrefs;
import app.launcher.ThemeColors2;
import app.launcher.ResourceThemes;

public class DialogAddDrawerGroupHelper {
    private Activity activity;
    private GroupAdapter adapter;
    @BindView(R.id.color_picker)
    ColorPickerButton mColorPicker;
    @BindView(R.id.icon)
    ImageView mIconView;
    @BindView(R.id.keep_apps)
    TintableSwitchCompat mKeepApps;
    @BindView(R.id.label)
    EditText mLabel;
    @BindView(R.id.label_hint)
    TextView mLabelHint;
    @BindView(R.id.type_spinner)
    Spinner mSpinner;
    private DrawerGroup editedGroup;
    /**
     * Restored from the bundle, defaulting to TAB_APP_GROUP when the key is absent; read by save()
     * and by the select-apps handling.
     */
    GroupContract.Groups.DrawerGroupType tabType;
    /**
     * -1 means a new group is being created; any other value is the id of the group being edited.
     */
    private long editId;
    /**
     * When true the spinner offers folder versus tab, otherwise app group versus widgets; the
     * spinner is shown only when this is true.
     */
    private boolean folderVsTab;
    /**
     * Decides whether save() writes the picker's color; set when the user picks a different color
     * or when a new-group form is restored.
     */
    private boolean hasCustomColor;
    private Context context;
    /**
     * Accent color used by applyTint and by GroupAdapter to tint its folder and tab icons.
     */
    private int tintColor;

    public interface GroupSavedListener {
        void onGroupSaved();
    }
    /**
     * One spinner entry: title string resource, a drawable resource used only to choose a
     * pre-tinted icon, and the group type it stands for.
     */
    static final class GroupItem {
        public int iconRes;
        public int titleRes;
        GroupContract.Groups.DrawerGroupType groupType;

        GroupItem(int title, int icon, GroupContract.Groups.DrawerGroupType type) {
            this.titleRes = title;
            this.iconRes = icon;
            this.groupType = type;
        }
    }

    class GroupAdapter extends BaseAdapter {
        private int layoutResId;
        final ArrayList<GroupItem> items;
        private Drawable folderIcon;
        private Drawable tabIcon;

        /**
         * Each branch adds exactly two entries: folder and tab when tabs is true, otherwise app
         * group and widgets with iconRes 0.
         */
        GroupAdapter(Context context, int layoutId, boolean tabs) {
            this.layoutResId = layoutId;
            this.items = new ArrayList<>(4);
            if (tabs) {
                // mutate() gives these drawables their own state, so tinting them does not recolor
                // other users of the same resource.
                this.folderIcon = ContextCompat.getDrawable(context, R.drawable.ic_pref_folder).mutate();
                this.tabIcon = ContextCompat.getDrawable(context, R.drawable.ic_pref_tab).mutate();
                ThemeColors2.tintDrawable(this.folderIcon, DialogAddDrawerGroupHelper.this.tintColor);
                ThemeColors2.tintDrawable(this.tabIcon, DialogAddDrawerGroupHelper.this.tintColor);
                this.items.add(new GroupItem(R.string.app_group_folder, R.drawable.ic_pref_folder, GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP));
                this.items.add(new GroupItem(R.string.app_group_tab, R.drawable.ic_pref_tab, GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP));
                return;
            }
            this.items.add(new GroupItem(R.string.app_group, 0, GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP));
            this.items.add(new GroupItem(R.string.group_widgets, 0, GroupContract.Groups.DrawerGroupType.TAB_WIDGETS));
        }

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        public GroupItem getGroup(int position) {
            return (GroupItem) this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Drawable drawable = null;
            // Reuses convertView when given; the check mark is removed only on fresh inflation.
            CheckedTextView tv = (CheckedTextView) convertView;
            if (tv == null) {
                tv = (CheckedTextView) LayoutInflater.from(DialogAddDrawerGroupHelper.this.context).inflate(this.layoutResId, parent, false);
                tv.setCheckMarkDrawable(null);
            }
            GroupItem item = getGroup(position);
            // Icons are matched by resource id to the tinted copies; entries with iconRes 0 get no
            // drawable.
            if (item.iconRes == R.drawable.ic_pref_folder) {
                drawable = this.folderIcon;
            } else if (item.iconRes == R.drawable.ic_pref_tab) {
                drawable = this.tabIcon;
            }
            if (drawable != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            tv.setText(item.titleRes);
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }

    public DialogAddDrawerGroupHelper(Activity activity, Context context, View view, Bundle savedInstanceState) {
        boolean z = false;
        this.editedGroup = null;
        this.tabType = null;
        this.editId = -1;
        this.folderVsTab = false;
        this.hasCustomColor = false;
        this.activity = activity;
        this.context = context;
        // Must run before any bound field below is used; ButterKnife assigns them through
        // DialogAddDrawerGroupHelper_ViewBinding.
        ButterKnife.bind((Object) this, view);
        this.mColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog cpd = ColorPickerDialog.newInstance((int) R.string.dialog_color_picker, DialogAddDrawerGroupHelper.this.mColorPicker.getColor(), false, 0);
                cpd.setOnColorSelectedListener(new ColorPickerPalette.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // Choosing the current color again changes nothing, so hasCustomColor
                        // stays as it was.
                        if (color != DialogAddDrawerGroupHelper.this.mColorPicker.getColor()) {
                            DialogAddDrawerGroupHelper.this.hasCustomColor = true;
                            DialogAddDrawerGroupHelper.this.mColorPicker.setColor(color);
                        }
                    }
                });
                cpd.show(DialogAddDrawerGroupHelper.this.activity);
            }
        });
        // z records whether the spinner may be shown: read from SHOW_SPINNER, then forced false
        // below unless folderVsTab is set.
        if (savedInstanceState != null) {
            z = savedInstanceState.getBoolean("SHOW_SPINNER", true);
            this.tabType = GroupContract.Groups.DrawerGroupType.valueOf(savedInstanceState.getString("TAB_TYPE", GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP.name()));
            this.editId = savedInstanceState.getLong("EDIT_ID", -1);
            if (this.editId != -1) {
                GroupStore store = GroupStore.getInstance();
                store.loadGroups(getActivity().getContentResolver());
                this.editedGroup = store.getGroup(this.editId);
            } else {
                // A restored new-group form treats the saved color as chosen, so save() writes it.
                this.hasCustomColor = true;
                this.editedGroup = null;
            }
            this.mLabel.setText(savedInstanceState.getString("TITLE", ""));
            this.folderVsTab = savedInstanceState.getBoolean("FOLDER_VS_TAB", false);
            boolean hideApps = savedInstanceState.getBoolean("HIDE_APPS", true);
            this.mKeepApps.setChecked(!hideApps);
            int color = savedInstanceState.getInt("TABCOLOR", -1);
            // A stored color of 0 is replaced by the default tab color; a missing key yields -1.
            if (color == 0) {
                color = BadgePrefs.DEFAULT.defaultTabColor;
            }
            this.mColorPicker.setColor(color);
            // Without a saved tint, one of two fixed colors is picked depending on whether the
            // resources use a dark theme.
            this.tintColor = savedInstanceState.getInt("TINT_COLOR", ResourceThemes.isDark(context.getResources()) ? -526345 : -14273992);
        } else {
            this.editedGroup = null;
        }
        if (!this.folderVsTab) {
            z = false;
        }
        View selectApps = view.findViewById(R.id.select_apps);
        // The select-apps button works only for an existing group while
        // BadgePrefs.DEFAULT.unreadCountActive is on; otherwise it is set to GONE.
        if (this.editId != -1 && BadgePrefs.DEFAULT.unreadCountActive) {
            selectApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DialogAddDrawerGroupHelper.this.getActivity(), GroupAppListActivity.class);
                    // Example: editing a TAB_APPS group whose type cannot hide apps sends groupId
                    // "hideApps"; every other case sends the numeric editId.
                    if (DialogAddDrawerGroupHelper.this.editId == -1 || DialogAddDrawerGroupHelper.this.tabType.supportsHideApps() || DialogAddDrawerGroupHelper.this.tabType != GroupContract.Groups.DrawerGroupType.TAB_APPS) {
                        i.putExtra("groupId", DialogAddDrawerGroupHelper.this.editId);
                    } else {
                        i.putExtra("groupId", "hideApps");
                    }
                    DialogAddDrawerGroupHelper.this.getActivity().startActivity(i);
                }
            });
        } else {
            selectApps.setVisibility(8);
        }
        // Existing groups whose type cannot hide apps lose the keep-apps switch; TAB_APPS relabels
        // select-apps to "hide apps", and other such types hide the button.
        if (this.editId != -1 && !this.tabType.supportsHideApps()) {
            if (this.tabType == GroupContract.Groups.DrawerGroupType.TAB_APPS) {
                ((Button) view.findViewById(R.id.select_apps)).setText(R.string.hide_apps);
            } else {
                view.findViewById(R.id.select_apps).setVisibility(8);
            }
            this.mKeepApps.setVisibility(8);
        }
        if (!z) {
            this.mSpinner.setVisibility(8);
        }
        // Adapter contents depend on folderVsTab, so it is created after that flag is restored.
        this.adapter = new GroupAdapter(getActivity(), R.layout.list_item_drawer_group_multiple_choice, this.folderVsTab);
        this.mSpinner.setAdapter(this.adapter);
        this.mSpinner.setSelection(0);
        this.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Last default title this listener wrote into the label; it lets the listener tell an
            // untouched default from text the user typed.
            String groupTitle = null;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GroupContract.Groups.DrawerGroupType type = DialogAddDrawerGroupHelper.this.adapter.getGroup(i).groupType;

                // Only replace the label if it is empty or still the default title
                if (TextUtils.isEmpty(DialogAddDrawerGroupHelper.this.mLabel.getText()) || DialogAddDrawerGroupHelper.this.mLabel.getText().toString().equals(this.groupTitle)) {
                    int id;
                    // Example: choosing TAB_WIDGETS with an empty label fills in the group_widgets
                    // string; switching to a type without a default clears the label only if it
                    // still equals that string.
                    switch (type) {
                        case TAB_APPS:
                            id = R.string.group_applications;
                            break;
                        case TAB_WIDGETS:
                            id = R.string.group_widgets;
                            break;
                        default:
                            id = -1;
                            break;
                    }
                    if (id == -1) {
                        this.groupTitle = null;
                        DialogAddDrawerGroupHelper.this.mLabel.setText("");
                    } else {
                        this.groupTitle = DialogAddDrawerGroupHelper.this.getActivity().getResources().getString(id);
                        DialogAddDrawerGroupHelper.this.mLabel.setText(this.groupTitle);
                    }
                }
                // Folder groups show the icon in place of the color picker (INVISIBLE keeps the
                // space); keep-apps is visible only for TAB_APP_GROUP and FOLDER_APP_GROUP.
                DialogAddDrawerGroupHelper.this.mColorPicker.setVisibility(type == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? 4 : 0);
                DialogAddDrawerGroupHelper.this.mIconView.setVisibility(type == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? 0 : 4);
                DialogAddDrawerGroupHelper.this.mKeepApps.setVisibility(type == GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP || type == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? 0 : 4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // firstTab is 0 when the first entry is a folder and 1 otherwise; when the spinner is
        // hidden it comes from tabType instead. It sets the initial picker and icon visibility
        // before any selection callback.
        int firstTab = this.adapter.getGroup(0).groupType != GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? 1 : 0;
        if (!z) {
            firstTab = DialogAddDrawerGroupHelper.this.tabType == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? 0 : 1;
        }
        this.mColorPicker.setVisibility(firstTab != 0 ? 0 : 4);
        this.mIconView.setVisibility(firstTab != 0 ? 4 : 0);
        applyTint(this.tintColor);
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * Editing updates the title, the hide-apps flag and optionally the color of the stored group;
     * creating inserts a row whose type comes from the spinner when it is visible, else from
     * tabType.
     */
    public void save() {
        boolean z = true;
        String title = this.mLabel.getText().toString();
        if (this.editId != -1) {
            DrawerGroup.Editor dge = GroupStore.getInstance().getGroup(this.editId).edit();
            // Apps are hidden only when the type supports it and the keep-apps switch is off.
            dge.setTitle(title).setHideApps(Boolean.valueOf(this.tabType.supportsHideApps() && !this.mKeepApps.isChecked()));
            if (this.hasCustomColor) {
                dge.setColor(Integer.valueOf(this.mColorPicker.getColor()));
            }
            dge.save(getActivity().getContentResolver());
        } else {
            GroupContract.Groups.DrawerGroupType groupType = this.tabType;
            // A spinner set to GONE contributes nothing, so the restored tabType is used.
            if (this.mSpinner.getVisibility() != 8) {
                groupType = this.adapter.getGroup(this.mSpinner.getSelectedItemPosition()).groupType;
            }

            GroupStore store = GroupStore.getInstance();
            ContentResolver contentResolver = getActivity().getContentResolver();
            String str = title;
            GroupContract.Groups.DrawerGroupType drawerGroupType = groupType;
            // Same rule as the edit branch, but the check uses tabType rather than the type chosen
            // in the spinner.
            if (!this.tabType.supportsHideApps() || this.mKeepApps.isChecked()) {
                z = false;
            }
            Boolean valueOf = Boolean.valueOf(z);
            // A null color leaves the new group without a custom color.
            Integer valueOf2 = this.hasCustomColor ? Integer.valueOf(this.mColorPicker.getColor()) : null;
            store.insertGroup(contentResolver, str, drawerGroupType, valueOf, valueOf2);
        }
        // The host is notified only if it implements GroupSavedListener; otherwise saving is
        // silent.
        if (getActivity() instanceof GroupSavedListener) {
            ((GroupSavedListener) getActivity()).onGroupSaved();
        }
    }

    /**
     * Stores the tint as well, so later reads of tintColor, such as by GroupAdapter, see the
     * applied value.
     */
    public void applyTint(int tintColor2) {
        this.tintColor = tintColor2;
        this.mLabelHint.setTextColor(tintColor2);
        ThemeColors2.tintView(this.mLabel, ColorStateList.valueOf(tintColor2));
        ThemeColors2.tintDrawable(this.mSpinner.getBackground(), tintColor2);
        this.mKeepApps.setTint(tintColor2);
    }
}
