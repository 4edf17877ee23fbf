/*
 * Drives a screen for arranging launcher drawer tabs and folder groups, shown as two pager pages,
 * tabs first and folders second, under a sliding tab indicator. Both lists are filled from
 * GroupStore in reloadTabs; the tab list lets rows be dragged to reorder or dropped on a trash
 * icon in the action bar. Reordering only moves items inside the adapter; saveTabOrder later
 * copies adapter positions into each group's order field and persists them. It runs on onStop and
 * whenever GroupStore reports a change, before the reload. Add, edit and delete are
 * DialogFragments sharing the tag "dialog", so a new one replaces any dialog already showing.
 */
package com.qualemex.launcher.drawer.drawergroups;

import com.qualemex.launcher.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.LauncherModel;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.preferences.SettingsActivity;
import com.qualemex.launcher.widget.PagedViewSimple;
import com.qualemex.launcher.widget.SlidingTabIndicatorLinearLayout;
import com.qualemex.shared.draganddrop.TouchInterceptorListView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.util.ArrayList;

import app.launcher.DrawerGroupAdapter;
import app.launcher.DrawerGroupDialog;
import app.launcher.DrawerGroup;
import app.launcher.DrawerGroup.BaseGroup;
import app.launcher.DrawerGroup.FolderGroup;
import app.launcher.DrawerGroup.MainAppGroup;
import app.launcher.DrawerGroup.WidgetGroup;
import app.launcher.GroupStore;
import app.launcher.BadgePrefs;
import app.launcher.DimenUtils;
import app.launcher.TabStripIndicator;
import app.launcher.GlowListView;
import android.support.v7.app.ActionBar;
import app.launcher.IntentItemInfo;
import app.launcher.GroupContract;
import app.launcher.PagedView;
import app.launcher.LauncherAppState;
import com.afollestad.materialdialogs.AlertDialogWrapper;

public class DrawerTabSetupActivity extends PoisonActionBarActivity implements DrawerGroupDialog.Callback, GroupStore.GroupListener, PagedView.PageListener
{

    /**
     * Called when a dragged tab row is released. It moves the group from index from to index to
     * inside the adapter; nothing is persisted until saveTabOrder reads the new adapter order.
     */
    private TouchInterceptorListView.DropListener dropListener = new TouchInterceptorListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            ListView tabList = (ListView) findViewById(android.R.id.list);
            DrawerGroupAdapter adapter = (DrawerGroupAdapter) tabList.getAdapter();
            BaseGroup item = (BaseGroup) adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
        }
    };
    /**
     * Replaced on every reloadTabs with fresh lists from GroupStore; showAddDialog scans tabItems,
     * and saveTabOrder passes it to LauncherModel.
     */
    ArrayList<DrawerGroup.BaseGroup> tabItems;
    ArrayList<FolderGroup> folderItems;
    ListView folderList;
    TouchInterceptorListView tabList;

    ActionBar actionBar;

    /**
     * -1 stands for no pending page; onPageSwitched is the only method that reads or resets it.
     */
    int dragPosition = -1;
    PagedViewSimple pager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawergroup_setup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.drawergroup_actionbar_trash);
        pager = (PagedViewSimple) findViewById(R.id.pager);
        SlidingTabIndicatorLinearLayout indicator = (SlidingTabIndicatorLinearLayout) findViewById(android.R.id.tabs);
        TabStripIndicator preferenceIndicator = indicator.getIndicator();
        preferenceIndicator.setIndicatorStyle(BadgePrefs.SettingsTypes.TabStyle.CLASSIC);
        // Each indicator child is cast to TextView, and its current text color is recorded by
        // index, so the indicator can color the tabs it draws; the same indicator handles tab
        // clicks and follows pager scrolling.
        final int[] tabColors = new int[indicator.getChildCount()];
        for (int i = 0; i < indicator.getChildCount(); i++)
        {
            indicator.getChildAt(i).setOnClickListener(preferenceIndicator);
            tabColors[i] = ((TextView) indicator.getChildAt(i)).getCurrentTextColor();
        }
        preferenceIndicator.setPager(pager);
        preferenceIndicator.setTabColors(tabColors);
        pager.setTabScrollListener(preferenceIndicator);
        // Page changes come back to onPageSwitched; pager.getCurrentPage() is also what
        // showAddDialog uses to tell the folder page from the tab page.
        pager.setPageSwitchListener(this);

        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Folder rows open GroupAppListActivity with the folder's id as the "groupId"
                // extra.
                DrawerGroup.FolderGroup group = (DrawerGroup.FolderGroup) parent.getItemAtPosition(position);
                Intent intent = new Intent(DrawerTabSetupActivity.this, GroupAppListActivity.class);
                intent.putExtra("groupId", group.id);
                startActivity(intent);
            }
        });
        folderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                showDeleteDialog((DrawerGroup) parent.getItemAtPosition(position));
                return true;
            }
        });
        tabList = (TouchInterceptorListView) findViewById(android.R.id.list);
        tabList.setOnCreateContextMenuListener(this);
        tabList.setDropListener(dropListener);
        tabList.setCacheColorHint(0);
        tabList.setDropListener(dropListener);
        tabList.setDivider(null);
        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BaseGroup group = (BaseGroup) parent.getItemAtPosition(position);
                // App-group tabs and the apps tab open the app list; every other tab type, such as
                // a widget tab, goes to the edit dialog instead.
                if (group.type == GroupContract.Groups.DrawerGroupType.TAB_APP_GROUP ||
                        group.type == GroupContract.Groups.DrawerGroupType.TAB_APPS)
                {
                    Intent intent = new Intent(DrawerTabSetupActivity.this, GroupAppListActivity.class);
                    // The apps tab passes the string "hideApps" under "groupId", while an app
                    // group passes its numeric id.
                    if (group.type == GroupContract.Groups.DrawerGroupType.TAB_APPS)
                        intent.putExtra("groupId", "hideApps");
                    else
                        intent.putExtra("groupId", group.id);
                    startActivity(intent);
                } else
                {
                    showEditDialog(group);
                }
            }
        });
        // Long press is handled by the list itself, which is what starts a drag.
        tabList.setOnItemLongClickListener(tabList);

        // Runs when a dragged row is dropped on the trash target. The last remaining tab and the
        // MainAppGroup tab are refused with a toast; any other tab only gets a confirmation
        // dialog, and DeleteTabDialog performs the removal.
        tabList.setRemoveListener(new TouchInterceptorListView.RemoveListener()
        {
            @Override
            public void remove(int which)
            {
                if (tabList.getCount() == 1)
                {
                    Toast.makeText(DrawerTabSetupActivity.this, "You must have at least one tab", Toast.LENGTH_SHORT).show();
                } else if ((BaseGroup) tabList.getItemAtPosition(which) instanceof MainAppGroup)
                {
                    Toast.makeText(DrawerTabSetupActivity.this, "Cannot delete Apps tab", Toast.LENGTH_SHORT).show();
                } else
                {
                    showDeleteDialog((DrawerGroup.BaseGroup) tabList.getItemAtPosition(which));
                }
            }
        });
        tabList.setDragStartListener(new TouchInterceptorListView.DragStartListener()
        {
            @Override
            public void onDragStart(int which)
            {
                // A trash target is set only for non-main tabs; the main tab gets a null target,
                // so it cannot be dropped on the trash.
                if (!((BaseGroup) tabList.getItemAtPosition(which) instanceof MainAppGroup))
                {
                    ImageView removeView = (ImageView) actionBar.getCustomView().findViewById(R.id.trash);
                    // The drop zone spans the full width from the top edge down to 48 dp on large
                    // tablets or 96 dp otherwise. For example, at density 2.0 a phone gets a zone
                    // 192 px tall.
                    tabList.setTrashTarget(removeView, new Rect(
                            0, 0, Integer.MAX_VALUE,
                            (int) ((LauncherAppState.getInstance().isLargeTablet() ? 48 : 96) * getResources().getDisplayMetrics().density)));
                    // show only the trash view while dragging
                    actionBar.setDisplayOptions(16, 26);
                } else
                {
                    tabList.setTrashTarget(null, null);
                }
            }

            @Override
            public void onDragEnd()
            {
                // Restores the display options under the same mask 26 that onDragStart changed,
                // bringing back the normal action bar.
                actionBar.setDisplayOptions(10, 26);
            }
        });
        // Paired with removeListener in onDestroy, so store callbacks stop once the activity is
        // gone.
        GroupStore.getInstance().addListener(this);
    }


    @Override
    public void onGroupChanged()
    {
        // The order is saved before reloading because reloadTabs rebuilds the adapters from the
        // store; a drag reorder not yet saved would otherwise be lost.
        saveTabOrder();
        reloadTabs();
    }

    /**
     * Reloads groups from the content resolver, then replaces both adapters. The click listener
     * passed to each adapter reads the group from the clicked view's tag and opens the edit dialog
     * for it.
     */
    protected void reloadTabs()
    {
        GroupStore store = GroupStore.getInstance();
        store.loadGroups(getContentResolver());
        tabItems = store.getTabs();
        folderItems = store.getFolders();
        tabList.setAdapter(new DrawerGroupAdapter(this, tabItems, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseGroup group = (BaseGroup) v.getTag();
                showEditDialog(group);
            }
        }));
        // The grabber width is given in pixels, so 40 dp is converted for the current screen
        // density first.
        tabList.setGrabberWidth(DimenUtils.dpToPx(40));
        folderList.setAdapter(new DrawerGroupAdapter(this, folderItems, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FolderGroup group = (FolderGroup) v.getTag();
                showEditDialog(group);
            }
        }));
    }

    /**
     * Copies each item's adapter position into its order field and notes whether any value moved.
     * For example, if the adapter shows A(order 0), C(order 2), B(order 1) after a drag, the
     * orders become 0, 1, 2; C and B change, so the new order is written.
     */
    protected void saveTabOrder()
    {

        Adapter tabsAdapter = tabList.getAdapter();
        int count = tabsAdapter.getCount();
        boolean changed = false;

        for (int i = 0; i < count; i++)
        {
            DrawerGroup.BaseGroup item = (DrawerGroup.BaseGroup) tabsAdapter.getItem(i);
            int order = item.order;
            item.order = i;
            if (item.order != order)
                changed = true;
        }

        // Nothing is written when no order changed. After a write, the launcher instance, if one
        // exists, is asked to reload its drawer groups so the drawer shows the new order.
        if (changed)
        {
            LauncherModel.updateDrawerTabOrder(this, tabItems);
            NovaLauncher nova = NovaLauncher.getInstance();
            if (nova != null)
                nova.drawerController.reloadDrawerGroups();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The adapters that saveTabOrder reads are built here, so a reload happens each time the
        // screen becomes visible.
        reloadTabs();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Persists any drag reordering whenever the screen leaves the foreground.
        saveTabOrder();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        GroupStore.getInstance().removeListener(this);
        // The store listener is removed so later group changes no longer reach this finished
        // activity.
        tabList.setDropListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.drawer_tab_setup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_add:
                showAddDialog();
                break;
            // Starts the launcher, the settings screen and a settings screen opened on the drawer
            // preferences fragment in one call, so Back from there walks through settings to the
            // launcher; this screen then finishes.
            case android.R.id.home:
            {
                Intent home = new Intent(this, SettingsActivity.class);
                home.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.qualemex.launcher.preferences.fragments.DrawerPreferences");
                home.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.preference_header_drawer);
                home.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_SHORT_TITLE, R.string.preference_header_drawer);
                Intent settings = new Intent(this, SettingsActivity.class);
                startActivities(new Intent[]{new Intent(this, NovaLauncher.class), settings, home});
                finish();
            }
            break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Any dialog tagged "dialog" is removed in the same transaction, and the transaction is added
     * to the back stack, so Back dismisses the new dialog.
     */
    void showAddDialog()
    {
        FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            fragTrans.remove(prev);
        }
        fragTrans.addToBackStack(null);

        DialogFragment fragment = DrawerGroupDialog.newInstance();
        Bundle args = fragment.getArguments();
        if (args == null)
            args = new Bundle();
        // On the folder page, the dialog is fixed to a FOLDER_APP_GROUP with no type spinner. On
        // the tab page, the spinner is shown only while no WidgetGroup tab exists; the loop checks
        // every tab.
        if (pager.getCurrentPage() != 0)
        {
            args.putBoolean("SHOW_SPINNER", false);
            args.putString("TAB_TYPE", GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP.name());
        } else
        {
            boolean hasWidgetTab = false;
            for (BaseGroup group : tabItems)
            {
                if (group instanceof WidgetGroup)
                    hasWidgetTab = true;
            }
            args.putBoolean("SHOW_SPINNER", !hasWidgetTab);
        }
        fragment.setArguments(args);
        fragment.show(fragTrans, "dialog");
    }

    /**
     * Same replace-and-back-stack pattern as showAddDialog; the dialog is built from the existing
     * group, so it edits that group instead of creating a new one.
     */
    void showEditDialog(DrawerGroup group)
    {
        FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            fragTrans.remove(prev);
        }
        fragTrans.addToBackStack(null);

        DialogFragment fragment = DrawerGroupDialog.newInstanceForGroup(group);
        fragment.show(fragTrans, "dialog");
    }

    void showDeleteDialog(DrawerGroup group)
    {
        FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            fragTrans.remove(prev);
        }
        fragTrans.addToBackStack(null);

        // The group's id, title and type go into the fragment arguments, which are kept when the
        // dialog is recreated.
        DialogFragment fragment = DeleteTabDialog.newInstance(group);
        fragment.show(fragTrans, "dialog");
    }

    @Override
    public void onPageSwitched(View newPage, int newPageIndex)
    {
        // dragPosition is set back to -1 when the new page index equals it; in every other case it
        // keeps its value.
        if (newPageIndex == dragPosition || dragPosition == -1)
            dragPosition = -1;
    }

    @Override
    public void onGroupsChanged()
    {
        // GroupStore's listener callback reuses the same save-then-reload path.
        onGroupChanged();
    }

    /**
     * A confirmation dialog that deletes one group. It keeps only the group's id, title and type,
     * and looks the group up again by id in GroupStore when Delete is pressed.
     */
    public static class DeleteTabDialog extends DialogFragment
    {
        public static DeleteTabDialog newInstance(DrawerGroup group)
        {
            Bundle args = new Bundle();
            args.putLong("id", group.id);
            args.putString("title", group.title);
            args.putString("tabType", group.type.toString());
            DeleteTabDialog fragment = new DeleteTabDialog();
            fragment.setArguments(args);
            return fragment;
        }

        long tabId;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            // tabId is read from the arguments each time the dialog is built, so it is set again
            // after recreation.
            tabId = args.getLong("id");
            String title = args.getString("title");
            // The group title fills the delete_confirm string resource and is also the dialog
            // title.
            String message = getResources().getString(R.string.delete_confirm, title);
            return new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(title).setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            DrawerTabSetupActivity activity = (DrawerTabSetupActivity) getActivity();
                            // Removal goes through GroupStore, which this screen listens to for
                            // group changes.
                            GroupStore.getInstance().removeGroup(getActivity().getContentResolver(),
                                    GroupStore.getInstance().getGroup(tabId));
                        }
                    }).create();
        }
    }

    @Override
    public boolean onShortcutAdded(FolderGroup group, IntentItemInfo shortcut)
    {
        // Returns false for every shortcut, doing nothing with it.
        return false;
    }

    @Override
    public boolean onAppRemoved(FolderGroup group, ComponentName component)
    {
        // Returns false for every app removal, doing nothing with it.
        return false;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        // Every view named "ListView" inflated in this activity becomes a GlowListView; the custom
        // TouchInterceptorListView has a different name, so it falls through to the default.
        if ("ListView".equals(name))
        {
            return new GlowListView(context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }
}
