/*
 * Edits which apps belong to one drawer group, shown as a checkable grid of all installed apps.
 * The group is found by the "groupId" long extra and loaded from GroupStore. Each tap toggles a
 * checkbox and records the change in a DrawerGroup.Editor. That editor is created in onResume and
 * saved and cleared in onPause, so edits are written when the screen leaves the foreground.
 * Components returned by getExcludedComponents are hidden unless the "show hidden" menu toggle is
 * on.
 */
package com.qualemex.launcher.drawer.drawergroups;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.launcher.AppListAdapter;
import app.launcher.ItemClickListener;
import app.launcher.DrawerGroup;
import app.launcher.GroupStore;
import app.launcher.FolderItem;
import app.launcher.ItemDisplay;
import app.launcher.AppGridLayoutManager;
import android.support.v7.app.ActionBar;
import app.launcher.LauncherAppState;

public class GroupAppListActivity extends PoisonActionBarActivity implements AppListAdapter.AppCheckListener, ItemClickListener<ItemDisplay>
{

	AppListAdapter adapter;
	/**
	 * Stays -1 when there is no intent or the intent has no long "groupId" extra.
	 */
	long groupId = -1;
	ActionBar actionBar;
	/**
	 * Filled from GroupStore.getExcludedComponents in reloadGroup; loadFilteredApps uses it to
	 * hide apps.
	 */
	Set<ComponentName> groupComponents;
	boolean showHidden = false;
	/**
	 * Non-null only between onResume and onPause, apart from the one reloadGroup sets during
	 * onCreate.
	 */
	DrawerGroup.Editor editor;
	ContentResolver resolver;
	DrawerGroup group;
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appgroup_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		Intent intent = getIntent();
		if (intent != null)
		{
			groupId = intent.getLongExtra("groupId", -1);
		}else
			groupId = -1;
		handler = new Handler();
		actionBar = getSupportActionBar();
		resolver = getContentResolver();
		GroupStore store = GroupStore.getInstance();
		store.loadGroups(resolver);
		group = store.getGroup(groupId);
		actionBar.setDisplayOptions(14);
		actionBar.setTitle(group.title);
		reloadGroup();
	}
	/**
	 * Any pending editor is saved before a new one is made from the freshly loaded group, so
	 * earlier toggles are not lost.
	 */
	void reloadGroup(){
		GroupStore store = GroupStore.getInstance();
		store.loadGroups(getContentResolver());
		this.group = store.getGroup(groupId);
		if (editor != null)
			editor.save(resolver);
		this.editor = group.edit();
		groupComponents = store.getExcludedComponents(group);
		populateList();
	}

	void populateList(){
		RecyclerView list	= (RecyclerView)findViewById(android.R.id.list);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ItemDisplay> apps = loadFilteredApps();
        adapter = new AppListAdapter(this, apps, mainIntent, this, true);
        list.setAdapter(adapter);
        list.setLayoutManager(new AppGridLayoutManager(this));
	}

	/**
	 * A FolderItem whose folder id equals groupId is always removed. An app whose component is in
	 * groupComponents is removed only while showHidden is false. For example, with showHidden on,
	 * excluded apps come back, but this folder's own entry still does not.
	 */
	List<ItemDisplay> loadFilteredApps(){
		LauncherAppState appContext = LauncherAppState.getInstance();
        List<ItemDisplay> apps = appContext.getModel().getAllApps(true);
		Iterator<ItemDisplay> it = apps.iterator();
		while (it.hasNext()){
			ItemDisplay display = it.next();
            final boolean inThisFolder = (display instanceof FolderItem && ((FolderItem) display).getFolderId() == groupId);
			final boolean inAnotherFolder = !showHidden && groupComponents.contains(display.getComponentName());
			if (inThisFolder || inAnotherFolder){
				it.remove();
			}
		}
		return apps;
	}

	@Override public boolean onCreateOptionsMenu(Menu menu){
		// Menu item 100 sits in checkable group 1, and its check mark mirrors showHidden each time
		// the menu is built.
		menu.add(1, 100, 0, R.string.menu_show_hidden_apps);
		menu.setGroupCheckable(1, true, false);
		menu.findItem(100).setChecked(showHidden);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case 100:
				showHidden = !showHidden;
				// invalidateOptionsMenu makes onCreateOptionsMenu run again to update the check
				// mark; populateList rebuilds the grid with the new filter.
				invalidateOptionsMenu();
				populateList();
				break;
            case android.R.id.home:
            {
                Intent intent = new Intent(this, DrawerTabSetupActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back the setup screen already in the task instead
                // of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            break;
            default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume(){
		super.onResume();
		editor = group.edit();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Clearing the editor after saving makes isItemChecked report false until onResume creates
		// a new one.
		if (editor != null){
			editor.save(getContentResolver());
			editor = null;
		}
	}

    @Override
    public void onItemClick(View v, ItemDisplay item)
    {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        // The checkbox is toggled first, and its new state decides the call: checked calls
        // editor.add, unchecked calls editor.include.
        checkBox.toggle();
        if (checkBox.isChecked())
            editor.add(item.getComponentName());
        else
            editor.include(item.getComponentName());
    }

    @Override
    public boolean isItemChecked(ItemDisplay info)
    {
        // The checked state comes from editor.isIncluded, and is false while there is no editor.
        return editor != null? editor.isIncluded(info.getComponentName()) : false;
    }
}
