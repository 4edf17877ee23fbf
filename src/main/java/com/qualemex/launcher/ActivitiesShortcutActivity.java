/*
 * Lets the user pick an exported, enabled activity from any installed package and returns it as a
 * shortcut result. A background task collects each package's eligible activities with labels and
 * icons, groups them per package, and sorts both groups and entries by collated label. The list is
 * then handed to an expandable adapter shown in a fast-scroll grid. Tapping an entry sets
 * RESULT_OK with a shortcut intent and finishes, while long-pressing starts the activity directly.
 * Icons are decoded at the app icon size and kept in a static cache keyed by package and resource
 * id, with a default bitmap as fallback.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.SimpleFastScrollRecyclerView;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableFastScrollRecyclerView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;
import com.qualemex.shared.util.app.RegisterableBroadcastReceiver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.launcher.AppGridLayoutManager;
import app.launcher.BitmapUtils;
import app.launcher.BitmapIconDrawable;
import app.launcher.ObjectCache;
import app.launcher.CacheSettings;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import app.launcher.ErrorLogger;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import app.launcher.IntentLogger;
import app.launcher.BadgePrefs;
import app.launcher.SectionTitles;

public class ActivitiesShortcutActivity extends PoisonActionBarActivity
{
	private ExpandableFastScrollRecyclerView  recyclerView;
	private ExpandableRecyclerAdapter         adapter;
	private View                              progressBar;
	/**
	 * One collator is shared by every comparison, so labels sort by the default locale's rules
	 * rather than by char code.
	 */
	private static final Collator             collator;

	private Bitmap                            defaultIcon;
	private int                               iconSize;
	/**
	 * Static, so entries outlive any one instance of this activity; keyed by package name and icon
	 * resource id.
	 */
	private static       ObjectCache<Pair<String, Integer>, Bitmap> iconCache;

	static
	{
		iconCache = CacheSettings.create()
				.softValues()
				.build();
		collator = Collator.getInstance();
	}

	/**
	 * Closes the picker when the screen turns off. It is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private RegisterableBroadcastReceiver screenOffReceiver = new RegisterableBroadcastReceiver
			(Intent.ACTION_SCREEN_OFF)
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_toolbar_with_stub);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_clear);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |
				ActionBar.DISPLAY_SHOW_TITLE);

		final ViewStub stub = (ViewStub) findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.activities_shortcut_activity);
		stub.inflate();

		recyclerView = (ExpandableFastScrollRecyclerView) findViewById(android.R.id.list);
		iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		// Decoded once per instance and used wherever an app icon cannot be loaded.
		defaultIcon = BitmapUtils.decodeResource(getResources(),
				R.mipmap.ic_launcher_default,
				BadgePrefs.SettingsTypes.IconSize.densityForSize(iconSize), iconSize, iconSize, null);

		SectionTitles.setOtherTitle(getResources().getString(R.string.other));

		progressBar = findViewById(R.id.progress_bar);
		// The result stays cancelled until an entry is tapped, so backing out or the screen-off
		// finish returns no shortcut.
		setResult(Activity.RESULT_CANCELED, null);
		// Loading runs off the main thread, and the progress bar stays up until the result is
		// shown.
		loadActivities();
		screenOffReceiver.register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		screenOffReceiver.unregister(this);
	}

	void loadActivities()
	{
		new AsyncTask<Void, Void, List<ActivityGroup>>()
		{

			@Override
			protected List<ActivityGroup> doInBackground(final Void... params)
			{
				final List<ActivityGroup> activityGroups = new ArrayList<>();
				final PackageManager packageManager = getPackageManager();

				// Flags 0 lists packages without their activities, so each package is queried
				// again with GET_ACTIVITIES below.
				final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
				for (final PackageInfo pi : packages)
				{
					ActivityInfo[] activityInfos = null;
					try
					{
						final PackageInfo info = getPackageManager().getPackageInfo
								(pi.packageName, PackageManager.GET_ACTIVITIES);
						activityInfos = info.activities;
					}
					catch (PackageManager.NameNotFoundException e)
					{
						// A failure for one package is logged, that package is skipped, and the
						// loop goes on.
						ErrorLogger.reportError(e);
					}
					catch (Exception ex)
					{
						IntentLogger.errorThrowable("Nova.Activities", "Could not load " +
								"activities for " + pi.packageName, ex);
					}

					if (activityInfos != null)
					{
						final List<ActivityEntry> activityEntries = new ArrayList<>();
						for (final ActivityInfo ai : activityInfos)
						{
							// Qualifying activities are enabled and either exported or one named
							// activity of this app's own package, which is kept whatever its
							// exported flag.
							if (ai.isEnabled() &&
									(ai.exported ||
											"com.qualemex.launcher".equals(pi.packageName) &&
													"com.qualemex.launcher.WidgetManagerActivity"
															.equals(ai.name)))
							{
								Drawable icon = null;
								try
								{
									// An activity without its own icon falls back to its
									// application's icon.
									int aicon = ai.icon;
									if (aicon == 0)
									{
										aicon = ai.applicationInfo.icon;
									}
									icon = loadIcon(packageManager, ai.applicationInfo, aicon);
								}
								catch (Throwable t)
								{
									// Any throwable while loading, including running out of
									// memory, leaves icon null so the default drawable is used
									// below.
									System.gc();
								}
								if (icon == null)
								{
									icon = getResources().getDrawable(R.mipmap.ic_launcher_default);
								}
								final ActivityEntry ae = new ActivityEntry(ai.loadLabel
										(packageManager).toString(), icon, ai);
								activityEntries.add(ae);
							}
						}
						// Packages with no qualifying activities get no group.
						final int SIZE = activityEntries.size();
						if (SIZE > 0)
						{
							// Entries are sorted within each group here; the groups themselves are
							// sorted after the loop.
							Collections.sort(activityEntries, nameComparator);
							final String label = getAppLabel(packageManager, pi);
							Drawable icon = null;
							try
							{
								icon = loadIcon(packageManager, pi.applicationInfo, pi
										.applicationInfo.icon);
							}
							catch (Throwable t)
							{
								System.gc();
							}
							if (icon == null)
							{
								icon = getResources().getDrawable(R.mipmap.ic_launcher_default);
							}
							activityGroups.add(new ActivityGroup(label, icon, activityEntries));
						}
					}
				}
				Collections.sort(activityGroups, nameComparator);
				return activityGroups;
			}

			@Override
			public void onPostExecute(final List<ActivityGroup> result)
			{
				showActivities(result);
			}

			public void showActivities(final List<ActivityGroup> result)
			{
				// onPostExecute runs on the main thread, so the views can be updated here; a new
				// adapter is built for each load.
				adapter = new ActivityAdapter(ActivitiesShortcutActivity.this, result);
				recyclerView.setAdapter(adapter);
				recyclerView.setLayoutManager(new AppGridLayoutManager
						(ActivitiesShortcutActivity.this));
				progressBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
		}.execute();
	}
	/**
	 * Falls back to the package name when the package has no application info.
	 */
	final static String getAppLabel(PackageManager packageManager, PackageInfo packageInfo)
	{
		final ApplicationInfo ai = packageInfo.applicationInfo;
		return ai != null ? packageInfo.applicationInfo.loadLabel(packageManager).toString() : packageInfo.packageName;
	}

	final Drawable loadIcon(PackageManager packageManager, ApplicationInfo ai, int iconId)
	{
		Bitmap bitmap;
		// Resource id 0 means no icon, so the default bitmap is used without touching the cache.
		if (iconId != 0)
		{
			final Pair<String, Integer> bitmapId = new Pair<>(ai.packageName, iconId);
			// The cache is checked first, and decoding only happens on a miss.
			bitmap = iconCache.get(bitmapId);

			if (bitmap == null)
			{
				try
				{
					Resources resources = packageManager.getResourcesForApplication(ai);
					bitmap = BitmapUtils.decodeResource(resources, iconId, iconSize, iconSize, null);
				}
				catch (PackageManager.NameNotFoundException ex)
				{
					ErrorLogger.reportError(ex);
				}
			}

			if (bitmap == null)
			{
				// A failed decode caches the default bitmap under this key, so that icon is not
				// decoded again while the entry stays cached.
				bitmap = defaultIcon;
			}
			iconCache.put(bitmapId, bitmap);
		} else
		{
			bitmap = defaultIcon;
		}

		// Each call wraps the bitmap in a new drawable, so drawables are not shared between views.
		return new BitmapIconDrawable(bitmap);

	}
	/**
	 * Serves both entry and group lists, since both extend ActivityItem.
	 */
	Comparator<ActivityItem> nameComparator = new Comparator<ActivityItem>()
	{
		@Override
		public int compare(final ActivityItem lhs, final ActivityItem rhs)
		{

			return compareNames(lhs, rhs);
		}

		public int compareNames(final ActivityItem c1, final ActivityItem c2)
		{
			if (c1 == c2)
				return 0;
			// Labels are cast to String; every constructor call in this file passes a String
			// label.
			final String a = (String) c1.label;
			final String b = (String) c2.label;
			// Null labels sort before non-null ones, and two nulls are equal through the reference
			// check.
			if (a == b)
				return 0;
			return a == null ? -1 : (b == null ? 1 : collator.compare(a, b));
		}
	};

	public static class ActivityItem
	{
		CharSequence label;
		Drawable     icon;
	}

	/**
	 * One package's group: the application's label and icon, with the sorted entries as children;
	 * it starts collapsed.
	 */
	public static class ActivityGroup extends ActivityItem implements ParentListItem
	{
		private List<ActivityEntry> entries;

		public ActivityGroup(String label, Drawable icon, final List<ActivityEntry> entries)
		{
			this.label = label;
			this.icon = icon;
			this.entries = entries;
		}

		@Override
		public List<?> getChildItemList()
		{
			return entries;
		}

		@Override
		public boolean isInitiallyExpanded()
		{
			return false;
		}
	}

	public static class ActivityEntry extends ActivityItem
	{
		/**
		 * Kept so the subtitle and the launch intent can be built from the package and class name.
		 */
		ActivityInfo activityInfo;

		public ActivityEntry(final CharSequence label, final Drawable icon, final
		ActivityInfo activityInfo)
		{
			this.label = label;
			this.icon = icon;
			this.activityInfo = activityInfo;
		}
	}

	public static class ActivityAdapter extends ExpandableRecyclerAdapter<ActivityGroupHolder,
			ActivityChildHolder> implements SimpleFastScrollRecyclerView.SectionNameProvider
	{

		private final Activity       activity;
		private final LayoutInflater inflater;

		public ActivityAdapter(final Activity activity, final List<? extends ParentListItem>
				initialItems)
		{
			super(initialItems);
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public ActivityGroupHolder onCreateParentViewHolder(final ViewGroup parent)
		{
			final View v = inflater.inflate(R.layout.activities_list_item, parent, false);
			final ActivityGroupHolder holder = new ActivityGroupHolder(v);
			return holder;
		}

		@Override
		public ActivityChildHolder onCreateChildViewHolder(ViewGroup parent)
		{
			final View v = inflater.inflate(R.layout.activities_list_item, parent, false);
			final ActivityChildHolder holder = new ActivityChildHolder(v);
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// The position is read when the click happens, not when the holder is created,
					// because holders are reused for different rows.
					final ActivityEntry ae = (ActivityEntry) getListItem(holder.getPosition());
					final ActivityInfo ai = ae.activityInfo;
					final Intent intent = new Intent();
					intent.setClassName(ai.packageName, ai.name);
					// One specific launcher activity also gets the MAIN action and the HOME
					// category on top of its class name.
					if ("com.htc.launcher".equals(ai.packageName) && "com.htc.launcher.Launcher"
							.equals(ai.name))
					{
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
					}

					PackageManager pm = activity.getPackageManager();
					Intent shortcutIntent = new Intent();
					// The launch intent is wrapped together with the activity's label and, when it
					// can be resolved, an icon given as package plus resource name, using the
					// standard shortcut extras.
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ai.loadLabel(pm));
					try
					{
						Resources res = pm.getResourcesForApplication(ai.applicationInfo);
						int icon = ai.getIconResource();
						// An icon id of 0 means there is none, and a name that cannot be resolved
						// leaves the shortcut without an icon extra.
						if (icon != 0)
						{
							Intent.ShortcutIconResource ishcortcutIconRes = new
									Intent.ShortcutIconResource();
							ishcortcutIconRes.packageName = ai.packageName;
							try
							{
								ishcortcutIconRes.resourceName = res.getResourceName(icon);
								shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
										ishcortcutIconRes);
							}
							catch (Resources.NotFoundException nfe)
							{
							}
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						ErrorLogger.reportError(e);
					}
					// The shortcut is returned even when the icon lookup failed.
					activity.setResult(RESULT_OK, shortcutIntent);
					activity.finish();
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					final ActivityEntry ae = (ActivityEntry) getListItem(holder.getPosition());
					final ActivityInfo ai = ae.activityInfo;
					final Intent intent = new Intent();
					intent.setClassName(ai.packageName, ai.name);
					if ("com.htc.launcher".equals(ai.packageName) && "com.htc.launcher.Launcher"
							.equals(ai.name))
					{
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
					}
					try
					{
						// NEW_TASK is added because the target starts in its own task. Any
						// failure, such as a missing permission, shows a toast and is logged.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
					catch (final Exception ex)
					{
						Toast.makeText(activity, "Permission denied", Toast.LENGTH_SHORT).show();
						ErrorLogger.reportError(ex);
					}
					// The long click is consumed, so no click follows.
					return true;
				}
			});
			return holder;
		}

		@Override
		public void onBindChildViewHolder(final ActivityChildHolder holder, final int
				flatPosition, final Object child)
		{
			final ActivityEntry ae = (ActivityEntry) child;
			holder.iconView.setImageDrawable(ae.icon);
			holder.titleView.setText(ae.label);
			// The subtitle is the class name with the package prefix stripped: package a.b with
			// class a.b.Main shows as .Main.
			String labelToShow = ae.activityInfo.name;
			if (labelToShow.startsWith(ae.activityInfo.packageName))
			{
				labelToShow = labelToShow.substring(ae.activityInfo.packageName.length());
			}
			holder.subtitleView.setText(labelToShow);
		}

		@Override
		public void onBindParentViewHolder(final ActivityGroupHolder holder, final int
				flatPosition, final ParentListItem item)
		{
			final ActivityGroup ae = (ActivityGroup) item;
			holder.titleView.setText(ae.label);
			holder.iconView.setImageDrawable(ae.icon);
			// The count is the number of child activities in the group.
			holder.countView.setText(Integer.toString(ae.getChildItemList().size()));
			if (holder.indicatorView != null)
			{
				// The indicator state follows the current expansion, so a recycled holder does not
				// keep a stale state.
				holder.indicatorView.setImageState(holder.isExpanded() ? stateExpanded : stateNone,
						false);
			}
		}

		@Override
		public String getSectionName(final int position)
		{
			// The position is an index into the parent list, as computed by
			// ExpandableFastScrollRecyclerView, not a flat adapter position.
			final ActivityGroup ae = (ActivityGroup) getParentItemList().get(position);
			return SectionTitles.getSectionTitle(ae.label);
		}

		private final static int[] stateEmpty = new int[]{android.R.attr.state_empty,};
		private final static int[] stateExpanded = new int[]{android.R.attr.state_expanded,};
		private final static int[] stateNone = new int[0];
	}

	public static class ActivityGroupHolder extends ParentViewHolder
	{
		TextView titleView;
		ImageView iconView;
		TextView countView;
		ImageView indicatorView;
		TextView subtitleView;

		public ActivityGroupHolder(final View itemView)
		{
			super(itemView);
			titleView = (TextView) itemView.findViewById(android.R.id.text1);
			iconView = (ImageView) itemView.findViewById(android.R.id.icon);
			countView = (TextView) itemView.findViewById(R.id.count);
			indicatorView = (ImageView) itemView.findViewById(R.id.indicator);
			subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
			// Groups hide the subtitle line that the shared item layout contains.
			subtitleView.setVisibility(View.GONE);
		}

		@Override
		public void onExpansionToggled(final boolean expanded)
		{
			super.onExpansionToggled(expanded);
			// Keeps the indicator in step when the user toggles the group.
			indicatorView.setImageState(expanded ? stateExpanded : stateNone, false);
		}

		private final static int[] stateExpanded = new int[]{android.R.attr.state_expanded,};
		private final static int[] stateNone = new int[0];
	}

	public static class ActivityChildHolder extends ChildViewHolder
	{
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;

		public ActivityChildHolder(final View itemView)
		{
			super(itemView);
			titleView = (TextView) itemView.findViewById(android.R.id.text1);
			subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
			iconView = (ImageView) itemView.findViewById(android.R.id.icon);

			// Children reuse the group layout, so the count is removed; the indicator is only made
			// INVISIBLE, so it keeps its space.
			itemView.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
			itemView.findViewById(R.id.count).setVisibility(View.GONE);
			// faint translucent black
			itemView.setBackgroundColor(0x10000000);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{

			case android.R.id.home:
				// The toolbar's up button acts as back and finishes with the cancelled result.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
