/*
 * Shows every launcher app in a checkable grid and returns, through the result Intent, which
 * components to add and which to remove compared with a starting list. There are two modes: adding
 * apps, where the subtitle tracks free desktop spaces, or editing a folder, chosen by the
 * "editFolder" extra. onCreate reads the extras and wires the buttons. loadApps then builds the
 * adapter and fills checkedItems from saved state or from existingApps. checkedItems is the shared
 * state: onItemClick changes it, isItemChecked answers the adapter from it, and
 * updateSubtitleAndButtons and each button handler compare it with existingApps.
 * onSaveInstanceState flattens it to strings for recreation.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.launcher3.SimpleFastScrollRecyclerView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.launcher.AppGridLayoutManager;
import app.launcher.AppListAdapter;
import android.support.v4.util.ArrayMap;
import app.launcher.GroupStore;
import app.launcher.ItemClickListener;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAppState;

public class BulkAddAppActivity
	extends PoisonActionBarActivity
	implements
	AppListAdapter.AppCheckListener,
	ItemClickListener<ItemDisplay>
{
	public static final ComponentName ownComponentName = new ComponentName("com.qualemex.launcher", BulkAddAppActivity.class.getName());

	private SimpleFastScrollRecyclerView recyclerView;
	Handler handler;
	/**
	 * When false, loadAllApps drops every app whose component is in hiddenAppFilter.
	 */
	boolean showHiddenApps = false;

	/**
	 * Short flattened component names restored from saved state. loadApps prefers them over
	 * existingApps when seeding checks, then sets this back to null.
	 */
	private ArrayList<String> checkedAppsState = null;
	/**
	 * Components already present, taken from the "existingApps" extra. After onCreate it is never
	 * null, and it is the baseline every add/remove diff is measured against.
	 */
	private List<ComponentName> existingApps;
	/**
	 * -1 selects add mode; any other value selects folder-edit mode and is echoed back in the
	 * result under "editFolder".
	 */
	private long editFolderId = -1;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_toolbar_with_stub);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_clear);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

		final ViewStub stub = (ViewStub) findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.activity_bulkadd);
		// The inflated stub content becomes the parent the button bar is attached to below.
		ViewGroup root = (ViewGroup) stub.inflate();
		recyclerView = (SimpleFastScrollRecyclerView) findViewById(android.R.id.list);

		// The button bar is inflated through a dark theme wrapper, so its views take that style
		// whatever the activity theme is.
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.Nova_Dark));
		View buttonsBar = inflater.inflate(R.layout.buttonbar, root, true);
		// inflate with attachToRoot true returns the parent rather than the bar, so the bar itself
		// is looked up by id.
		buttonsBar = findViewById(R.id.buttonBar);
		buttonsBar.setBackgroundColor(0xD0000000);
		// keep the last rows of the list clear of the button bar
		recyclerView.setInsets(new Rect(0, 0, 0, buttonsBar.getLayoutParams().height));

		// Defaults to canceled, so leaving by back or up returns nothing; only the button handlers
		// set RESULT_OK.
		setResult(RESULT_CANCELED);

		handler = new Handler();
		declared = getContentResolver();
		Intent intent = getIntent();

		if (intent != null) {
			// -1 means no known space limit, and updateSubtitleAndButtons then skips the space
			// text.
			desktopSpacesAvailable = intent.getIntExtra("desktopSpacesAvailable", -1);
			editFolderId = intent.getLongExtra("editFolder", -1);
			existingApps = intent.getParcelableArrayListExtra("existingApps");
		}
		else {
			desktopSpacesAvailable = -1;
			editFolderId = -1;
		}

		// With no intent or no extra, an empty list keeps the contains checks working, so every
		// checked app counts as an addition.
		if (existingApps == null) {
			existingApps = Collections.emptyList();
		}

		// Folder-edit mode hides the left button and turns the right one into Save.
		if (editFolderId != -1) {
			getSupportActionBar().setTitle(R.string.edit_folder);

			buttonsBar.findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			Button saveButton = (Button) buttonsBar.findViewById(R.id.button2);
			saveButton.setText(R.string.save);

			// Walks every adapter entry, skipping entries without an item. A checked app missing
			// from existingApps is added, and an unchecked one present in it is removed. For
			// example, existing {A,B} with checked {B,C} gives add [C] and remove [A].
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					ArrayMap<ItemDisplay, Boolean> items = checkedItems;
					int c = adapter.getEntryCount();
					ArrayList<ComponentName> addComponents = new ArrayList<ComponentName>(c);
					ArrayList<ComponentName> removeComponents = new ArrayList<ComponentName>();

					for (int i = 0; i < c; ++i) {
						ItemDisplay e = adapter.getEntry(i).item;
						if (e == null) continue;
						ComponentName cn = e.getComponentName();

						if (!Boolean.TRUE.equals(items.get(e))) {
							if (existingApps.contains(cn))
								removeComponents.add(cn);
						}
						else {
							if (!existingApps.contains(cn))
								addComponents.add(cn);
						}

					}
					Intent r = new Intent();
					r.putParcelableArrayListExtra("addApps", addComponents);
					r.putParcelableArrayListExtra("removeApps", removeComponents);
					r.putExtra("editFolder", editFolderId);
					setResult(RESULT_OK, r);
					finish();
				}
			});
		}
		else {
			getSupportActionBar().setTitle(R.string.add_apps);

			Button okButton = (Button) buttonsBar.findViewById(R.id.button2);
			// Same diff as the save handler; editFolder is -1 here, since this branch runs only in
			// add mode.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					ArrayMap<ItemDisplay, Boolean> items = checkedItems;
					int c = adapter.getEntryCount();
					ArrayList<ComponentName> addComponents = new ArrayList<ComponentName>(c);
					ArrayList<ComponentName> removeComponents = new ArrayList<ComponentName>();

					for (int i = 0; i < c; ++i) {
						ItemDisplay e = adapter.getEntry(i).item;
						if (e == null) continue;
						ComponentName cn = e.getComponentName();

						if (!Boolean.TRUE.equals(items.get(e))) {
							if (existingApps.contains(cn))
								removeComponents.add(cn);
						}
						else {
							if (!existingApps.contains(cn))
								addComponents.add(cn);
						}

					}
					Intent r = new Intent();
					r.putParcelableArrayListExtra("addApps", addComponents);
					r.putParcelableArrayListExtra("removeApps", removeComponents);
					r.putExtra("editFolder", editFolderId);
					setResult(RESULT_OK, r);
					finish();
				}
			});
			View folderButton = buttonsBar.findViewById(R.id.button1);
			// Same diff again, but the result also carries addType 2.
			folderButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					ArrayMap<ItemDisplay, Boolean> items = checkedItems;
					int c = adapter.getEntryCount();
					ArrayList<ComponentName> addComponents = new ArrayList<ComponentName>(c);
					ArrayList<ComponentName> removeComponents = new ArrayList<ComponentName>();

					for (int i = 0; i < c; ++i) {
						ItemDisplay e = adapter.getEntry(i).item;
						if (e == null) continue;
						ComponentName cn = e.getComponentName();

						if (!Boolean.TRUE.equals(items.get(e))) {
							if (existingApps.contains(cn))
								removeComponents.add(cn);
						}
						else {
							if (!existingApps.contains(cn))
								addComponents.add(cn);
						}

					}
					Intent r = new Intent();
					// Within this activity only this button puts addType; the OK button leaves it
					// out.
					r.putExtra("addType", 2);
					r.putParcelableArrayListExtra("addApps", addComponents);
					r.putParcelableArrayListExtra("removeApps", removeComponents);
					r.putExtra("editFolder", editFolderId);
					setResult(RESULT_OK, r);
					finish();
				}
			});
		}

		// Restored checks replace the existingApps seeding in loadApps, so selections survive
		// recreation.
		if (savedInstanceState != null) {
			checkedAppsState = savedInstanceState.getStringArrayList("checkedApps");
		}

		// The order matters, because updateSubtitleAndButtons reads the adapter that loadApps
		// creates.
		loadApps();
		updateSubtitleAndButtons();
	}

	/**
	 * Edit mode: the subtitle reports diff counts, e.g. 2 added and 1 removed gives "2 added. 1
	 * removed."; only removals gives "1 removed."; no change leaves it null, which clears the
	 * subtitle. Add mode: the selected count plus remaining spaces, e.g. 5 spaces with 3 checked
	 * shows 2 remaining, and 6 checked shows out of space.
	 */
	private void updateSubtitleAndButtons()
	{
		String subtitle = null;
		// The map size equals the checked count because entries are only ever put as true and are
		// removed on uncheck.
		int checkedCount = checkedItems.size();

		if (editFolderId != -1) {
			int c = adapter.getEntryCount();
			ArrayMap<ItemDisplay, Boolean> items = checkedItems;
			ArrayList<ComponentName> addComponents = new ArrayList<ComponentName>(c);
			ArrayList<ComponentName> removeComponents = new ArrayList<ComponentName>();

			for (int i = 0; i < c; ++i) {
				ItemDisplay e = adapter.getEntry(i).item;
				if (e == null) continue;
				ComponentName cn = e.getComponentName();

				if (!Boolean.TRUE.equals(items.get(e))) {
					if (existingApps.contains(cn))
						removeComponents.add(cn);
				}
				else {
					if (!existingApps.contains(cn))
						addComponents.add(cn);
				}

			}

			if (addComponents.size() > 0)
				subtitle = addComponents.size() + " added";

			if (removeComponents.size() > 0) {
				if (subtitle != null) subtitle += ". " + removeComponents.size() + " removed.";
				else subtitle = removeComponents.size() + " removed.";
			}
		}
		else {
			subtitle = getResources().getString(R.string.count_selected, checkedCount);
			if (desktopSpacesAvailable != -1) {
				int freeSpace = desktopSpacesAvailable - checkedCount;
				if (freeSpace >= 0)
					subtitle += ". " + getResources().getQuantityString(R.plurals.spaces_remaining, freeSpace, freeSpace);
				else subtitle += ". " + getResources().getString(R.string.out_of_space);
			}
		}
		getSupportActionBar().setSubtitle(subtitle);

		// Add mode only. The left button needs at least one check. The right one is also disabled
		// when a positive space count is exceeded, e.g. 4 spaces with 5 checked gives 4-5<0,
		// disabling OK while the left button stays enabled.
		if (editFolderId == -1) {
			findViewById(R.id.button1).setEnabled(checkedCount > 0);
			findViewById(R.id.button2).setEnabled(
					checkedCount > 0 &&
							!(desktopSpacesAvailable > 0 && (desktopSpacesAvailable - checkedCount < 0))
			);
		}
	}

	int desktopSpacesAvailable;
	AppListAdapter adapter;
	ContentResolver declared;

	/**
	 * Set by loadApps before it calls loadAllApps, which reads it.
	 */
	GroupStore.ComponentSet hiddenAppFilter;
	/**
	 * Reloads groups to get the hidden-app filter and builds the app list and adapter with a
	 * MAIN/LAUNCHER intent. It then seeds checkedItems, attaches the adapter and layout manager,
	 * and swaps the progress bar for the list.
	 */
	void loadApps()
	{
		GroupStore groupStore = GroupStore.getInstance();
		groupStore.loadGroups(getContentResolver());
		hiddenAppFilter = groupStore.getAllAppsComponents();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ItemDisplay> appList = loadAllApps();

		adapter = new AppListAdapter(this, appList, mainIntent, this, true);
		for (int i = 0; i < adapter.getEntryCount(); ++i) {
			ItemDisplay a = adapter.getEntry(i).item;
			if (a != null) {
				// Saved state takes precedence over existingApps. It is compared as short
				// flattened strings because that is the form onSaveInstanceState stores.
				if (checkedAppsState != null) {
					if (checkedAppsState.contains(a.getComponentName().flattenToShortString()))
						checkedItems.put(a, true);
				}
				else {
					if (existingApps.contains(a.getComponentName()))
						checkedItems.put(a, true);
				}
			}
		}

		recyclerView.setAdapter(adapter);

		AppGridLayoutManager layoutManager = new AppGridLayoutManager(this);
		View progress = findViewById(R.id.progress_bar);

		recyclerView.setLayoutManager(layoutManager);

		adapter.refresh();

		recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

		recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		progress.setVisibility(View.INVISIBLE);
		recyclerView.setVisibility(View.VISIBLE);
		// Cleared so that a later call seeds from existingApps again.
		checkedAppsState = null;
	}

	/**
	 * Removes filtered apps through the iterator, changing the list returned by the model call in
	 * place. A null filter keeps every app.
	 */
	List<ItemDisplay> loadAllApps()
	{
		LauncherAppState app = LauncherAppState.getInstance();
		final List<ItemDisplay> appList = app.getModel().getAllApps(false);

		// filter out hidden groups/apps
		if (!showHiddenApps) {
			for (final Iterator<ItemDisplay> ii = appList.iterator(); ii.hasNext(); ) {
				ItemDisplay tmp = ii.next();
				if (hiddenAppFilter != null && hiddenAppFilter.contains(tmp.getComponentName()))
					ii.remove();
			}
		}
		return appList;
	}

	/**
	 * Stores only true entries, as short flattened component names read back in onCreate.
	 */
	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ArrayList<String> checked = new ArrayList<>(checkedItems.size());
		for (int i = 0; i < checkedItems.size(); ++i) {
			if (Boolean.TRUE.equals(checkedItems.valueAt(i))) {
				ItemDisplay app = checkedItems.keyAt(i);
				checked.add(app.getComponentName().flattenToShortString());
			}
		}
		outState.putStringArrayList("checkedApps", checked);
	}

	/**
	 * Keyed by ItemDisplay. A present entry is always true, and an absent one means unchecked.
	 */
	private ArrayMap<ItemDisplay, Boolean> checkedItems = new ArrayMap<ItemDisplay, Boolean>();

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * The up button, shown with the clear icon, acts as back and leaves the canceled result in
	 * place.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	/**
	 * Toggles the row's checkbox view, then mirrors it into checkedItems, removing on uncheck so
	 * the map size stays the checked count, and refreshes the subtitle and buttons.
	 */
	@Override public void onItemClick(View view, ItemDisplay item)
	{
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
		cb.toggle();

		if (cb.isChecked()) {
			checkedItems.put(item, true);
		}
		else {
			checkedItems.remove(item);
		}

		updateSubtitleAndButtons();
	}

	/**
	 * Adapter callback that decides how rows are drawn; an item missing from the map reads as
	 * unchecked.
	 */
	@Override public boolean isItemChecked(ItemDisplay item)
	{
		return Boolean.TRUE.equals(checkedItems.get(item));
	}
}
