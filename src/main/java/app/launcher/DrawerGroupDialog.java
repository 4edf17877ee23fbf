/*
 * Shows a dialog that creates a drawer group or edits an existing one, driven by fragment
 * arguments. With EDIT_ID set it loads that group and saves the title, hide-apps choice and color
 * through its Editor. Otherwise it inserts a new group, taking its type from the arguments or from
 * the type spinner. Arguments also decide which controls appear: the spinner only with
 * FOLDER_VS_TAB, no color swatch for folders, and the delete menu and app-selection button only
 * for edits while BadgePrefs.DEFAULT.unreadCountActive is on. After a save, the hosting activity
 * is told through Callback when it implements it.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v7.widget.PopupMenu;

import com.android.colorpicker.ColorPickerPalette;
import com.qualemex.launcher.drawer.drawergroups.GroupAppListActivity;
import com.qualemex.shared.colorpicker.ColorPickerButton;

import java.util.ArrayList;
import com.afollestad.materialdialogs.AlertDialogWrapper;

public class DrawerGroupDialog extends DialogFragment {
    /**
     * Kept so the delete menu item can dismiss the dialog it was opened from.
     */
    private Dialog dialog;

    private DrawerGroup group = null;
    GroupContract.Groups.DrawerGroupType tabType = null;
    /**
     * Read from the arguments in onCreateDialog and used later by the button handlers; -1 means a
     * new group.
     */
    private long editId = -1;
    private boolean folderVsTab = false;
    /**
     * Decides whether the swatch color is saved. It starts true for new groups created with
     * arguments, and for edits it becomes true only after a different color is picked.
     */
    private boolean colorChanged = false;

    public interface Callback {
        void onGroupChanged();
    }

    /**
     * With no arguments, tabType stays null and FOLDER_VS_TAB is false, so the spinner is hidden.
     * The add button then uses adapter item 0, TAB_APP_GROUP, and passes a null color because
     * colorChanged stays false.
     */
    public static DrawerGroupDialog newInstance() {
        final DrawerGroupDialog fragment = new DrawerGroupDialog();

        return fragment;
    }

    /**
     * The arguments describe an edit of the given group. SHOW_SPINNER is false and FOLDER_VS_TAB
     * is absent, so the type spinner stays hidden.
     */
    public static DrawerGroupDialog newInstanceForGroup(DrawerGroup group) {
        final DrawerGroupDialog fragment = new DrawerGroupDialog();

        Bundle args = new Bundle();
        args.putString("TITLE", group.title);
        args.putLong("EDIT_ID", group.id);
        args.putString("TAB_TYPE", group.type.name());
        args.putBoolean("SHOW_SPINNER", false);
        args.putBoolean("HIDE_APPS", group.hideApps);
        args.putInt("TABCOLOR", group.color);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.Nova_DayNight);
        final ViewGroup root = (ViewGroup) LayoutInflater.from(themedContext).inflate(R.layout.dialog_add_drawergroup, null);

        final Spinner typeSpinner = (Spinner) root.findViewById(R.id.type_spinner);
        final TextView titleView = (TextView) root.findViewById(R.id.title);
        final CheckBox keepApps = (CheckBox) root.findViewById(R.id.keep_apps);
        final ColorPickerButton swatch = (ColorPickerButton) root.findViewById(R.id.color_picker);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog d = ColorPickerDialog.newInstance(R.string.dialog_color_picker, swatch.getColor(), false, 0);
                d.setOnColorSelectedListener(new ColorPickerPalette.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // Picking the current color leaves colorChanged alone, so an edit keeps
                        // the stored color.
                        if(color != swatch.getColor()) {
                            colorChanged = true;
                            swatch.setColor(color);
                        }
                    }
                });
                d.show(getActivity());
            }
        });

        boolean showSpinner = true;
        final Bundle args = getArguments();
        if (args != null) {
            showSpinner = args.getBoolean("SHOW_SPINNER", true);
            tabType = GroupContract.Groups.DrawerGroupType.valueOf(args.getString("TAB_TYPE", GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP.name()));
            editId = args.getLong("EDIT_ID", -1);
            if (editId != -1) {
                GroupStore store = GroupStore.getInstance();
                // Groups are loaded before the lookup so the edited group can be found in the
                // store.
                store.loadGroups(getActivity().getContentResolver());
                group = store.getGroup(editId);
            } else {
                // New groups always save the swatch color, even the default one.
                colorChanged = true;
                group = null;
            }

            titleView.setText(args.getString("TITLE", ""));
            folderVsTab = args.getBoolean("FOLDER_VS_TAB", false);
            // Checked means keep apps visible, the inverse of HIDE_APPS. A missing key leaves the
            // box unchecked.
            keepApps.setChecked(!args.getBoolean("HIDE_APPS", true));
            int tabcolor = args.getInt("TABCOLOR", 0xFFFFFFFF);
            // A stored 0 shows BadgePrefs' default tab color, while a missing key shows opaque
            // white.
            if (tabcolor == 0)
                tabcolor = BadgePrefs.DEFAULT.defaultTabColor;
            swatch.setColor(tabcolor);
        } else {
            group = null;
        }

        // The spinner appears only when SHOW_SPINNER (default true) and FOLDER_VS_TAB are both
        // set.
        showSpinner = showSpinner && folderVsTab;

        // Types without hide-apps support hide the keep-apps box when editing.
        if (editId != -1 && !tabType.supportsHideApps()) {
            keepApps.setVisibility(View.GONE);
        }

        if (!showSpinner) {
            typeSpinner.setVisibility(View.GONE);
        }

        final GroupTypeAdapter adapter = new GroupTypeAdapter(getActivity(), R.layout.list_item_drawer_group_multiple_choice, folderVsTab);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The default title this listener last placed; a title that still equals it counts as
            // untouched by the user.
            String lastTitle = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final GroupContract.Groups.DrawerGroupType type = adapter.getItemAt(position).type;

                // restore the default name or add defaults
                if ((TextUtils.isEmpty(titleView.getText()) || titleView.getText().toString().equals(lastTitle))) {
                    // Example: with an empty title, selecting widgets sets the group_widgets
                    // string. Switching back to an app group clears it because it still equals
                    // lastTitle. A title the user typed is never replaced.
                    int res = -1;

                    switch (type) {
                        case TAB_APPS:
                            res = R.string.group_applications;
                            break;
                        case TAB_WIDGETS:
                            res = R.string.group_widgets;
                            break;
                    }

                    if (res == -1) {
                        lastTitle = null;
                        titleView.setText("");
                    } else {
                        lastTitle = getResources().getString(res);
                        titleView.setText(lastTitle);
                    }
                }

                // INVISIBLE rather than GONE keeps the swatch's layout space.
                swatch.setVisibility(type == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? View.INVISIBLE : View.VISIBLE);
                keepApps.setVisibility(type == GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP || type == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Initial visibility before the listener fires. The swatch is hidden when the first
        // spinner entry is a folder, or when the spinner is hidden and the preset type is a
        // folder.
        boolean showPicker = adapter.getItemAt(0).type != GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP;
        if (!showSpinner && tabType == GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP)
            showPicker = false;
        swatch.setVisibility(showPicker ? View.VISIBLE : View.INVISIBLE);

        ((TextView) root.findViewById(R.id.dialog_title)).setText(editId != -1 ? R.string.edit : R.string.add);

        final View menuView = root.findViewById(R.id.menu);
        // Shown only for edits while unread counts are active, and never for the all-apps tab.
        menuView.setVisibility(BadgePrefs.DEFAULT.unreadCountActive && editId != -1 && tabType != GroupContract.Groups.DrawerGroupType.TAB_APPS ? View.VISIBLE : View.GONE);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popupMenu =
                        new EasyClosePopupMenu(getActivity(), v, Gravity.RIGHT);
                popupMenu.inflate(R.menu.edit_drawergroup);
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_delete:
                                        GroupStore store = GroupStore.getInstance();
                                        // Deletion is refused when one group or fewer remain. The
                                        // dialog closes in either case.
                                        if (store.getAllGroups().size() <= 1) {
                                            Toast.makeText(getActivity(), "You must have at least one tab", Toast.LENGTH_SHORT).show();
                                        } else {
                                            store.removeGroup(getActivity().getContentResolver(), group);
                                        }
                                        DrawerGroupDialog.this.dialog.dismiss();
                                        break;
                                }
                                // Returning false reports the item as not consumed.
                                return false;
                            }
                        });
                popupMenu.show();
            }
        });

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(themedContext)
                .setView(root)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(editId != -1 ? R.string.ok : R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String title = titleView.getText().toString();
                        if (editId != -1) {
                            // The group is fetched again from the store by id instead of using the
                            // field.
                            DrawerGroup.Editor editor = GroupStore.getInstance().getGroup(editId).edit();
                            // Hide apps is stored only for types that support it, and only when
                            // the box is unchecked.
                            editor.setTitle(title).setHideApps(tabType.supportsHideApps() && !keepApps.isChecked());
                            if (colorChanged)
                                editor.setColor(swatch.getColor());
                            editor.save(getActivity().getContentResolver());
                        } else {
                            // Example: for a dialog with no arguments, the spinner is GONE and
                            // predefinedType is null, so the selected adapter item, TAB_APP_GROUP
                            // at position 0, is used.
                            GroupContract.Groups.DrawerGroupType predefinedType = tabType;
                            GroupContract.Groups.DrawerGroupType type;
                            // With the spinner hidden, the type comes from the arguments when they preset one.
                            if (typeSpinner.getVisibility() != View.GONE || predefinedType == null) {
                                type = adapter.getItemAt(typeSpinner.getSelectedItemPosition()).type;
                            } else {
                                type = predefinedType;
                            }
                            // A null color is passed when colorChanged is false.
                            GroupStore.getInstance().insertGroup(getActivity().getContentResolver(), title, type, type.supportsHideApps() && !keepApps.isChecked(), colorChanged ? swatch.getColor() : null);
                        }

                        // Called after both the edit and the insert paths.
                        if (getActivity() instanceof Callback) {
                            ((Callback) getActivity()).onGroupChanged();
                        }
                    }
                });

        if (editId != -1 && BadgePrefs.DEFAULT.unreadCountActive) {
            // The label depends on the tab type: hide_apps for the all-apps tab, select_apps
            // otherwise.
            builder.setNeutralButton(tabType == GroupContract.Groups.DrawerGroupType.TAB_APPS ? R.string.hide_apps : R.string.select_apps, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent(getActivity(), GroupAppListActivity.class);
                    // The extra is the String "hideApps" for the all-apps tab and the long group
                    // id otherwise, so the receiving activity must handle both types.
                    if (editId != -1 && !tabType.supportsHideApps() && tabType == GroupContract.Groups.DrawerGroupType.TAB_APPS) {
                        intent.putExtra("groupId", "hideApps");
                    } else {
                        intent.putExtra("groupId", editId);
                    }
                    getActivity().startActivity(intent);
                }
            });
        }

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Two fixed entries: folder and tab when FOLDER_VS_TAB is set, otherwise app group and
     * widgets. Item 0 is the spinner's initial selection.
     */
    class GroupTypeAdapter extends BaseAdapter {
        final ArrayList<TypeItem> items;
        private int layoutRes;

        GroupTypeAdapter(Context context, int resource, boolean folderVsTab) {
            layoutRes = resource;
            items = new ArrayList<>(4);
            if (folderVsTab) {
                items.add(new TypeItem(R.string.app_group_folder, R.drawable.ic_pref_folder, GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP));
                items.add(new TypeItem(R.string.app_group_tab, R.drawable.ic_pref_tab, GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP));
            } else {
                items.add(new TypeItem(R.string.app_group, 0, GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP));
                items.add(new TypeItem(R.string.group_widgets, 0, GroupContract.Groups.DrawerGroupType.TAB_WIDGETS));
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; a new row is inflated only when
            // convertView is null.
            CheckedTextView v = (CheckedTextView) convertView;

            if (v == null) {
                v = (CheckedTextView) DrawerGroupDialog.this.getActivity()
                        .getLayoutInflater()
                        .inflate(layoutRes, parent, false);
                // The check mark is removed once, on inflation; recycled rows already lack it.
                v.setCheckMarkDrawable(null);
            }

            final TypeItem item = getItemAt(position);
            // An icon of 0, used by the non-folder entries, shows no drawable.
            v.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            v.setText(item.titleRes);

            return v;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the entries never change after construction.
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public TypeItem getItemAt(int position) {
            return items.get(position);
        }
    }

    /**
     * Pairs a spinner entry's label and icon resources with the group type it creates.
     */
    static final class TypeItem {
        public int titleRes, iconRes;
        GroupContract.Groups.DrawerGroupType type;

        TypeItem(int titleRes, int iconRes, GroupContract.Groups.DrawerGroupType type) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

}
