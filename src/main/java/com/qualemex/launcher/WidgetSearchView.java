/*
 * Search panel for the widget drawer. On each query it first seeds per-package install-time and
 * system-flag caches from the drawer's app list, then picks entries from the drawer's widget list.
 * An empty query yields widgets from packages installed in the last week or updated in the last
 * day, newest first. A text query filters by label, by package name or by prefix keywords, and
 * orders the result by how well the name matches. The result replaces the contents of the
 * WidgetsRecyclerView built in createContentView, which takes its column count and cell size from
 * the drawer's paged view.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.AppsCustomizePagedView;
import com.android.launcher3.Launcher;
import com.android.launcher3.WidgetCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.launcher.AppItem;
import app.launcher.DimenUtils;
import app.launcher.HomeWidgetProvider;
import app.launcher.ItemDisplay;
import android.support.v4.content.ContextCompat;
import app.launcher.WidgetsRecyclerView;

public class WidgetSearchView extends DrawerSearchView {
	private Map<ItemDisplay, String> labelByKey = new HashMap<>();
	private WidgetsRecyclerView widgetAdapter;
	private AppsCustomizePagedView pagedView;
	/**
	 * Maps a package name to (firstInstallTime, lastUpdateTime). It is filled from the drawer apps
	 * in applyQuery or from PackageManager, and installTimeComparator expects an entry here for
	 * every widget it sorts.
	 */
	private Map<String, Pair<Long, Long>> installTimes = new HashMap<>();
	/**
	 * Maps a package name to whether FLAG_SYSTEM is set. It is filled the same way and also by
	 * isSystemApp, which stores false for packages PackageManager cannot find.
	 */
	private Map<String, Boolean> systemPackageCache = new HashMap<>();

	@Override public void setLauncher(Launcher launcher) {
		// createContentView dereferences pagedView, so it has to be assigned before the content
		// view is created.
		this.pagedView = launcher.appsView;
		super.setLauncher(launcher);
		mSearchbar.setHint(R.string.search_widgets);
		mContentScrollviewParent.setMinimumHeight(DimenUtils.dpToPx(100));
	}

	public WidgetSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected int getSearchBgColor() {
		return -0xc8bdb8;
	}

	@Override protected ViewGroup createContentView() {
		widgetAdapter = new WidgetsRecyclerView(getContext(), pagedView.getWidgetCountX());
		widgetAdapter.setTouchCallback(launcher.appsView);
		// Both -1 values are MATCH_PARENT, so the list fills its parent in each direction.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
		widgetAdapter.setLayoutParams(layoutParams);
		widgetAdapter.getLayoutManager().setItemPrefetchEnabled(true);
		int[] ints = pagedView.getWidgetCellDimensions();
		widgetAdapter.setCellSize(ints[2], ints[3]);
		return widgetAdapter;
	}


	/**
	 * When only one label contains the lowercased query, it sorts first. In every other case
	 * compareMatch decides.
	 */
	protected Comparator<HomeWidgetProvider> nameComparator = (homeWidgetProviderPair, homeWidgetProviderPair2) -> {
		// The query is lowercased again on every comparison, so the order follows the query field
		// as it stands when applyQuery sorts.
		final String mNormalizedQuery = query.toLowerCase(Locale.getDefault());
		final String a = homeWidgetProviderPair.label;
		final String b = homeWidgetProviderPair2.label;
		if (b.toLowerCase(Locale.getDefault()).contains(mNormalizedQuery)) {
			return a.toLowerCase(Locale.getDefault()).contains(mNormalizedQuery) ? compareMatch(a, b) : 1;
		} else if (a.toLowerCase(Locale.getDefault()).contains(mNormalizedQuery)) {
			return -1;
		}
		return compareMatch(a, b);
	};

	protected Comparator<HomeWidgetProvider> collectRecentWidgets(List<HomeWidgetProvider> widgets, List<HomeWidgetProvider> apps) {
		// Cutoffs in epoch milliseconds: 1000*60*60*168 hours is 604,800,000 ms back for the week,
		// and 24 hours is 86,400,000 ms back for the day.
		long thisWeek = System.currentTimeMillis() - 1000 * 60 * 60 * TimeUnit.DAYS.toHours(7);
		long today = System.currentTimeMillis() - 1000 * 60 * 60 * TimeUnit.DAYS.toHours(1);
		// Stored as the cutoff that installTimeComparator uses to split new installs from merely
		// updated packages.
		lastLaunchTime = thisWeek;

		for (HomeWidgetProvider widget : widgets) {
			String packageName = widget.component.getPackageName();
			if (!TextUtils.isEmpty(packageName)) {
				Pair<Long, Long> installTime = installTimes.get(packageName);
				// Packages not seeded from the app list are looked up once and cached. A package
				// PackageManager does not know is skipped, so no widget reaches the comparator
				// without a cached pair.
				if (installTime == null) {
					try {
						PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName, 0);
						installTime = new Pair<>(info.firstInstallTime, info.lastUpdateTime);
						installTimes.put(packageName, installTime);
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
				}

				// A widget qualifies if its package was first installed within the week or updated
				// within the day. For example, one installed ten days ago and updated an hour ago
				// qualifies through the second test.
				if (installTime.first > thisWeek) {
					apps.add(widget);
					continue;
				} else if (installTime.second > today) {
					apps.add(widget);
					continue;
				}
			}

		}

		return installTimeComparator;
	}

	/**
	 * Packages first installed after lastLaunchTime sort ahead of the rest, newest install first;
	 * the rest sort by last update, newest first. With installs three days and one day ago, the
	 * one-day-old package comes first.
	 */
	private Comparator<HomeWidgetProvider> installTimeComparator = (appData1, appData2) -> {
		Pair<Long, Long> pair1 = installTimes.get(appData1.component.getPackageName());
		Pair<Long, Long> pair2 = installTimes.get(appData2.component.getPackageName());

		final long t1;
		final long t2;

		if (pair1.first > lastLaunchTime) {
			if (pair2.first > lastLaunchTime) {
				t1 = pair1.first;
				t2 = pair2.first;
			} else {
				return -1;
			}
		} else {
			if (pair2.first > lastLaunchTime) {
				return 1;
			} else {
				t1 = pair1.second;
				t2 = pair2.second;
			}
		}

		if (t1 < t2) {
			return 1;
		} else if (t1 > t2) {
			return -1;
		} else {
			return 0;
		}
	};

	protected boolean isStrictWidgetFilter() {
		return true;
	}

	@Override protected void applyQuery(String query) {
		super.applyQuery(query);
		for (ItemDisplay itemDisplay : pagedView.apps) {
			// Only packages not yet cached are seeded, so values cached earlier, including ones
			// from PackageManager, are kept for the life of this view.
			if (itemDisplay instanceof AppItem && !installTimes.containsKey(itemDisplay.getComponentName().getPackageName())) {
				Pair<Long, Long> pair = new Pair<>(((AppItem) itemDisplay).firstInstallTime, ((AppItem) itemDisplay).lastUpdateTime);
				installTimes.put(itemDisplay.getComponentName().getPackageName(), pair);
				systemPackageCache.put(itemDisplay.getComponentName().getPackageName(), (((AppItem) itemDisplay).appFlags & ApplicationInfo.FLAG_SYSTEM) != 0);
			}
		}

		final List<HomeWidgetProvider> widgets = pagedView.widgets;
		final List<HomeWidgetProvider> apps = new ArrayList<>();
		Comparator<HomeWidgetProvider> homeWidgetProviderPairComparator;

		// An empty query ignores the matcher and lists recently installed or updated widgets
		// instead.
		if (TextUtils.isEmpty(query)) {
			homeWidgetProviderPairComparator = collectRecentWidgets(widgets, apps);
		} else {
			boolean excludeSystem = false;
			boolean includeShortcuts = false;
			boolean includePackageNames = false;
			boolean systemPrefix = false;
			boolean shortcutPrefix = false;
			// Starts as the negation of isStrictWidgetFilter(), which is false here, so by default
			// entries without widgetInfo are kept.
			boolean strictWidgetFilter = !isStrictWidgetFilter();

			boolean includeWidgets = false;
			if (query.startsWith("appwidget")) {
				includeWidgets = true;
			}

			if (query.contains(".")) {
				includePackageNames = true;
			}

			if (query.startsWith("!")) {
				systemPrefix = true;
			}

			if (query.startsWith("#")) {
				shortcutPrefix = true;
			}

			// "#", "short" and "shortcut" add every entry that carries shortcutInfo.
			if (shortcutPrefix || "short".equals(query) || "shortcut".equals(query)) {
				includeShortcuts = true;
			}

			// "!", "system" and "sys" add every entry whose package isSystemApp reports as a
			// system package.
			if (systemPrefix || "system".equals(query) || "sys".equals(query)) {
				excludeSystem = true;
			}

			// "!" and "#" prefixes are stripped before matching
			String addedWidget = null;
			if (systemPrefix || shortcutPrefix) {
				addedWidget = query.substring(1);
			}
			// The appwidget prefix is cut by length, nine characters, so "appwidgetclock" leaves
			// the matcher with "clock".
			if (includeWidgets) {
				addedWidget = query.substring("appWidget".length());
			}
			if (addedWidget != null) {
				matcher.setQuery(addedWidget);
			}

			// The appwidget prefix turns on the requirement that an entry has non-null widgetInfo.
			strictWidgetFilter |= includeWidgets;

			for (HomeWidgetProvider widgetProviderPair : widgets) {
				// An entry is added if any one test passes. Label matching is skipped for prefixed
				// queries, so "#clock" lists every entry with shortcutInfo whatever its label,
				// plus package-name matches only when the query contains a dot.
				if ((!systemPrefix && !shortcutPrefix && matcher.matches(widgetProviderPair.label))
						|| (includeShortcuts && widgetProviderPair.shortcutInfo != null)
						|| (excludeSystem && isSystemApp(widgetProviderPair))
						|| (includePackageNames && matcher.matches(widgetProviderPair.component.getPackageName()))) {
					if (!strictWidgetFilter || widgetProviderPair.widgetInfo != null) {
						apps.add(widgetProviderPair);
					}
				}
			}

			homeWidgetProviderPairComparator = nameComparator;
		}

		Collections.sort(apps, homeWidgetProviderPairComparator);
		// The adapter's contents are replaced on every query, not merged with the previous result.
		widgetAdapter.clearWidgets();
		widgetAdapter.addWidgets(apps);
		widgetAdapter.setPagedView(pagedView);
	}

	/**
	 * Falls back to PackageManager for packages not seeded from the app list and caches the
	 * answer; an unknown package counts as non-system.
	 */
	private boolean isSystemApp(HomeWidgetProvider widgetProviderPair) {
		Boolean isSystem = systemPackageCache.get(widgetProviderPair.component.getPackageName());
		if (isSystem == null) {
			try {
				isSystem = (getContext().getPackageManager().getApplicationInfo(widgetProviderPair.component.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			} catch (PackageManager.NameNotFoundException e) {
				isSystem = false;
			}
			systemPackageCache.put(widgetProviderPair.component.getPackageName(), isSystem);
		}
		return isSystem;
	}

	@Override public int[] getSearchColors() {
		final Context context = getContext();
		// Five colors: the first is opaque white, the rest come from the light-foreground search
		// resources, with the icon color used twice.
		return new int[]{
				0xffffffff,
				ContextCompat.getColor(context, R.color.appsearch_lightfg_icon),
				ContextCompat.getColor(context, R.color.appsearch_lightfg_hint),
				ContextCompat.getColor(context, R.color.appsearch_lightfg_header),
				ContextCompat.getColor(context, R.color.appsearch_lightfg_icon),
		};
	}

	@Override public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// restore default preview recycling
		WidgetCell.setRecyclePreviewsWhenDetachedFromWindow(true);
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// keep previews of detached widget cells while searching
		WidgetCell.setRecyclePreviewsWhenDetachedFromWindow(false);
	}
}
