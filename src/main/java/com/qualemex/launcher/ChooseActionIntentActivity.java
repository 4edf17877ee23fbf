/*
 * Lets the user pick an Intent from three paged tabs: launcher actions, installed apps and
 * shortcut-creating activities, returning it with RESULT_OK. Every choice ends in
 * finishWithResult. The action list passes its Intent straight through, and an app click goes
 * through returnShortcut, which wraps the app Intent as shortcut name and intent extras. A created
 * shortcut comes back through onActivityResult. The tab strip and pager are linked through the
 * indicator, which also receives each tab's text color.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualemex.launcher.shortcut.DirectDialShortcutCreator;
import com.qualemex.launcher.widget.PagedViewSimple;
import com.qualemex.launcher.widget.SlidingTabIndicatorScrollView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.util.List;

import app.launcher.ActionListAdapter;
import app.launcher.AppGridLayoutManager;
import app.launcher.AppItem;
import app.launcher.AppListAdapter;
import app.launcher.ItemClickListener;
import app.launcher.ItemDisplay;
import app.launcher.KeyHandlingTextView;
import app.launcher.LauncherAppState;
import app.launcher.BadgePrefs;
import app.launcher.ShortcutIntentUtil;
import app.launcher.ShortcutListAdapter;
import app.launcher.TabStripIndicator;

public class ChooseActionIntentActivity extends PoisonActionBarActivity implements ItemClickListener<ItemDisplay> {
    ShortcutListAdapter shortcutAdapter;
	AppListAdapter appAdapter;
	ActionListAdapter actionAdapter;

	PagedViewSimple pager;
	
	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.intent_picker);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The optional "title" extra replaces the default toolbar title.
		if(getIntent() != null && getIntent().hasExtra("title"))
			getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_clear);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

		pager = (PagedViewSimple)findViewById(R.id.pager);

		LayoutInflater inflater = LayoutInflater.from(this);

		SlidingTabIndicatorScrollView tabScrollView = (SlidingTabIndicatorScrollView) findViewById(R.id.tab_scrollview);
		TabStripIndicator tabIndicator = tabScrollView.getIndicator();

		LinearLayout tabHost = (LinearLayout) findViewById(android.R.id.tabs);

		// Tabs are added in the same order as the action, app and shortcut lists are set up below.
		KeyHandlingTextView novaTab = (KeyHandlingTextView) inflater.inflate(R.layout.settings_tab, tabHost, false);
		novaTab.setText("Nova");
		novaTab.setOnClickListener(tabIndicator);
		tabHost.addView(novaTab);

		KeyHandlingTextView appsTab = (KeyHandlingTextView) inflater.inflate(R.layout.settings_tab, tabHost, false);
		appsTab.setText(R.string.group_applications);
		appsTab.setOnClickListener(tabIndicator);
		tabHost.addView(appsTab);

		KeyHandlingTextView shortcutTab = (KeyHandlingTextView) inflater.inflate(R.layout.settings_tab, tabHost, false);
		shortcutTab.setText(R.string.group_shortcuts);
		shortcutTab.setOnClickListener(tabIndicator);
		tabHost.addView(shortcutTab);

		tabIndicator.setPager(pager);
		pager.setTabScrollListener(tabIndicator);
		tabIndicator.setIndicatorStyle(BadgePrefs.SettingsTypes.TabStyle.CLASSIC);

		// Sized from the tab count. The loop sets the click listener on every tab and records each
		// tab's current text color for the indicator.
		int[] tabColors = new int[tabHost.getChildCount()];

		for (int i = 0; i < tabHost.getChildCount(); i++) {
			tabHost.getChildAt(i).setOnClickListener(tabIndicator);
			tabColors[i] = ((TextView) tabHost.getChildAt(i)).getCurrentTextColor();
		}

		tabIndicator.setTabColors(tabColors);

		// The "showFolderFirstItem" extra is passed on to the action adapter.
		final boolean isFolder = getIntent().getBooleanExtra("showFolderFirstItem", false);
		actionAdapter = new ActionListAdapter(this, new ActionListAdapter.ActionClickListener() {
			@Override public void onActionSelected(Intent action)
			{
				finishWithResult(action);
			}
		}, true, isFolder);
		RecyclerView actionList = (RecyclerView) findViewById(R.id.nova_action_list);
		actionList.setAdapter(actionAdapter);
		actionList.setLayoutManager(new AppGridLayoutManager(this));

		// Unlike the bulk-add screen, no hidden-app filtering is applied here.
		List<ItemDisplay> appList = LauncherAppState.getInstance().getModel().getAllApps(false);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Clicks on apps arrive in onItemClick.
		appAdapter = new AppListAdapter(this, appList, mainIntent, this);
		RecyclerView appListView = (RecyclerView) findViewById(R.id.app_list);
		appListView.setAdapter(appAdapter);
		appListView.setLayoutManager(new AppGridLayoutManager(this));
		appListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
		appListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Lists the activities that answer ACTION_CREATE_SHORTCUT.
		Intent pickShortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> appShortcuts = pm.queryIntentActivities(pickShortcutsIntent, 0);
		// Only on the manufacturer checked here, and only with telephony: if exactly one shortcut
		// creator comes from the contacts package, this app's direct-dial creator is appended.
		// Zero or two or more leave the list unchanged.
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			int ccPresent = 0;
			for (int i = 0; i < appShortcuts.size(); ++i) {
				if ("com.android.contacts".equals(appShortcuts.get(i).activityInfo.packageName)) {
					++ccPresent;
				}
			}
			if (ccPresent == 1) {
				appShortcuts.addAll(pm.queryIntentActivities(new Intent(this, DirectDialShortcutCreator.class), 0));
			}
		}

		shortcutAdapter = new ShortcutListAdapter(this, pickShortcutsIntent, appShortcuts);
		RecyclerView shortcutsView = (RecyclerView) findViewById(R.id.shortcut_list);
		shortcutsView.setAdapter(shortcutAdapter);
		shortcutsView.setLayoutManager(new AppGridLayoutManager(this));
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles only a successful result with this request code and non-null data. Direct-dial
		// intents get ACTION_CALL before the data is returned as is.
		if (resultCode == RESULT_OK && requestCode == 0xe33d && data != null) {
			Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (ShortcutIntentUtil.isDirectDial(intent))
				intent.setAction(Intent.ACTION_CALL);
			finishWithResult(data);
		}
	}

	/**
	 * The single exit for every choice: sets RESULT_OK with the given data and closes.
	 */
	public void finishWithResult(Intent data)
	{
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * A null intent still finishes with RESULT_OK, but with an Intent that has no shortcut extras.
	 */
	public void returnShortcut(CharSequence title, Intent intent) {
		Intent ret = new Intent();
		if (intent != null) {
			ret.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			ret.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		}
		finishWithResult(ret);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Assumes every item in the app list is an AppItem; its intent and title become the shortcut.
	 */
	@Override public void onItemClick(View view, ItemDisplay item)
	{
		returnShortcut(item.getTitle(), ((AppItem)item).intent);
	}
}
