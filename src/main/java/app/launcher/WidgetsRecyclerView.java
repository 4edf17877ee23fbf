/*
 * Shows the widget picker as a vertical list of package groups, each row holding its own inner
 * RecyclerView of widget cells. Widgets collected with addWidgets reach the screen only when
 * setPagedView supplies the preview loader and app list. At that point PackageGroupAdapter buckets
 * them by remapped package, builds a label and icon for each package, and sorts the groups. Each
 * bound group hands its widget list to a WidgetAdapter, which sizes cells from setCellSize,
 * attaches the touch callback, and fills previews from the cache or a background task.
 * clearWidgets empties the list and hides the view again.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AppsCustomizePagedView;
import com.android.launcher3.DragLayer;
import com.android.launcher3.SimpleFastScrollRecyclerView;
import com.android.launcher3.WidgetCell;
import com.qualemex.launcher.NovaLauncher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the drawer's widget page through AppsGridView and CircularReveal; setDrawerPadding,
 * onReset and getShadowStrength do nothing or return 0 here, so only layering, insets and scroll
 * color carry behaviour.
 */
public class WidgetsRecyclerView extends SimpleFastScrollRecyclerView implements CircularReveal, AppsGridView {

	/**
	 * Padding reported by the current background drawable, refreshed on each setBackgroundDrawable
	 * and emptied when the background is removed.
	 */
	private Rect bgPadding = new Rect();
	/**
	 * Shared list that addWidgets appends to; the group adapter only re-reads it when setPagedView
	 * pushes it, so appends alone do not change the screen.
	 */
	private List<HomeWidgetProvider> widgets = new ArrayList<>();

	private PackageGroupAdapter adapter;
	/**
	 * Supplies the preview loader and the app list used for package labels; it must be set before
	 * any non-empty list is grouped, since grouping reads its apps.
	 */
	AppsCustomizePagedView pagedView;
	/**
	 * Applied to every widget cell when it is inflated, and cellHeight also sets each group's
	 * inner list height; views created before setCellSize keep the old values.
	 */
	private int cellWidth;
	private int cellHeight;
	PackageManager packageManager;
	/**
	 * Drives border placement in cells and whether a group row allows overscroll.
	 */
	private int numColumns;

	public WidgetsRecyclerView(Context context, int numCols) {
		super(context, null);

		// Lets rows scroll under the inset padding set in setInsets instead of being cut off at
		// it.
		setClipToPadding(false);

		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);

		// Stays hidden until setPagedView has grouped the widgets.
		setVisibility(INVISIBLE);
		setSoundEffectsEnabled(false);

		packageManager = context.getPackageManager();

		// The widgets list is still empty here, so the adapter's first grouping creates no package
		// info and never touches pagedView, which is still null.
		adapter = new PackageGroupAdapter(getContext(), widgets);
		setAdapter(adapter);
		setHasFixedSize(true);

		numColumns = numCols;

		RecyclerView.LayoutManager lm = new AppGridLayoutManager(context);
		lm.setItemPrefetchEnabled(false);
		setLayoutManager(lm);

		// A drag must travel the larger paging slop before the list starts scrolling.
		setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);

		setOverscrollGlowColor(getScrollColor());

		// Scrolling this list reports to the same listener as the app drawer's list.
		addOnScrollListener(NovaLauncher.getInstance().appsView.getRecyclerScrollListener());

		setShowScrollbar(BadgePrefs.DEFAULT.drawerFastscrollEnd);
	}

	/**
	 * Read only when cells are inflated, so it must be set before the first layout. It is applied
	 * once for each listener interface it implements, so one object can act as click, long-click,
	 * touch, key and press listener at once.
	 */
	private Object touchCallback;

	public void setTouchCallback(final Object touchCallback) {
		this.touchCallback = touchCallback;
	}

	private int scrollColor;
	/**
	 * Resolves the color lazily and caches it, with 0 meaning not yet resolved. The result is used
	 * for this list's glow, each group's inner glow and the page color.
	 */
	private int getScrollColor() {
		if (scrollColor == 0) {
			scrollColor = getResources().getColor(R.color.theme_color_primary);

			final int c2 = LauncherPrefs.getInstance().drawerSettings.getFastscrollColor(getContext());
			// Use the drawer color only if it stands out enough against a dark background
			if (ColorUtils.contrastRatio(c2, -14273992) > 2.5) {
				scrollColor = c2;
			} else {
				scrollColor = -6842473;
			}
		}
		return scrollColor;
	}

	@Override
	public int getPageColor(final int page) {
		// Every page reports the same color, whatever index is passed.
		return getScrollColor();
	}

	private Rect insets = new Rect();

	@Override
	public void setInsets(final Rect r) {
		insets.set(r);
		setPadding(0, r.top, 0, r.bottom + DimenUtils.dpToPx(8));
		// The scrollbar's bottom inset comes from DragLayer.bottomInset rather than r.bottom, so
		// it can differ from the list's bottom padding.
		setScrollbarInsets(new Rect(0, r.top, 0, DragLayer.bottomInset));
	}

	@Override
	public int getPageChildCount() {
		// Counts only attached group rows, not all groups.
		return getChildCount();
	}

	@Override
	public void setDrawerPadding(final int l, final int t, final int r, final int b) {
		return;
	}

	@Override
	public void onReset() {
		return;
	}

	@Override
	public void clearWidgets() {
		widgets.clear();
		// null makes the group adapter build zero groups, so nothing is shown even before the view
		// is hidden.
		adapter.setWidgets(null);
		setVisibility(INVISIBLE);
	}

	public void setCellSize(final int w, final int h) {
		cellWidth = w;
		cellHeight = h;
	}

	/**
	 * Appends without notifying and keeps duplicates; the new widgets appear only after
	 * setPagedView regroups.
	 */
	public void addWidgets(final List<HomeWidgetProvider> newWidgets) {
		widgets.addAll(newWidgets);
	}

	/**
	 * Starts as NaN so the first call with any real distance differs and reaches super;
	 * Float.compare treats NaN as equal to NaN, so passing NaN is ignored.
	 */
	float cameraDistance = Float.NaN;

	@Override
	public void setCameraDistance(final float distance) {
		if (Float.compare(cameraDistance, distance) != 0) {
			cameraDistance = distance;
			super.setCameraDistance(distance);
		}
	}

	@Override
	public View asView() {
		return this;
	}

	/**
	 * pagedView is assigned before grouping because createPackageInfo reads pagedView.apps for
	 * each new package.
	 */
	public void setPagedView(final AppsCustomizePagedView pagedView) {
		this.pagedView = pagedView;
		adapter.setWidgets(widgets);

		setVisibility(VISIBLE);
	}

	@Override
	public int getActiveCellCount() {
		// Counts package groups, not individual widgets.
		return adapter.getItemCount();
	}

	@Override
	public void onScrollOffset(final int offset) {
		// The offset is used as the adapter position of a group row.
		scrollToPosition(offset);
	}

	@Override
	public int getCenterIndex() {
		return ((AppGridLayoutManager) getLayoutManager()).findCenterPosition();
	}

	@Override
	public int getCellCountX() {
		return getNumColumns();
	}

	private int getNumColumns() {
		return numColumns;
	}

	@Override
	public int getCellCountY() {
		// Unbounded because the rows scroll vertically without paging.
		return Integer.MAX_VALUE;
	}

	/**
	 * True between onEnterDrawer and onExitDrawer; it is one of the two conditions for a hardware
	 * layer.
	 */
	private boolean resumed = false;

	@Override
	public void onEnterDrawer() {
		resumed = true;
		updateLayerType();
	}

	@Override
	public void onExitDrawer() {
		resumed = false;
		updateLayerType();
	}

	/**
	 * The other condition, set through setHardwareLayer.
	 */
	private boolean visibleToUser = false;

	@Override
	public void setHardwareLayer(final boolean layer) {
		visibleToUser = layer;
		updateLayerType();
	}

	@Override
	public float getShadowStrength() {
		return 0;
	}

	/**
	 * A default Paint shared by all instances and passed to every setLayerType call.
	 */
	private static final Paint layerPaint = new Paint();

	/**
	 * A hardware layer is used only when both flags are true; entering the drawer while not
	 * visible, for example, gives no layer. Checking the current type first skips setting an
	 * unchanged layer type.
	 */
	private void updateLayerType() {
		if (visibleToUser && resumed) {
			if (getLayerType() != LAYER_TYPE_HARDWARE) {
				setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
			}
		} else {
			if (getLayerType() != LAYER_TYPE_NONE) {
				setLayerType(LAYER_TYPE_NONE, layerPaint);
			}
		}
	}

	@Override
	public void setBackgroundDrawable(final Drawable background) {
		super.setBackgroundDrawable(background);

		if (background == null) {
			bgPadding.setEmpty();
		} else {
			// Fills bgPadding from the drawable; a drawable without padding reports zeros.
			background.getPadding(bgPadding);
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * Lists the widget cells inside one group row. Its list is swapped per group through
	 * setWidgets, and a null list counts as empty.
	 */
	class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
		private List<HomeWidgetProvider> widgets;
		private final LayoutInflater inflater;

		public WidgetAdapter(final Context context, final ArrayList<HomeWidgetProvider> widgets) {
			this.widgets = widgets;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public WidgetViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			return createWidgetView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(final WidgetViewHolder holder, final int position) {
			bindWidget(holder, position);
		}

		/**
		 * Each cell takes the fixed cellWidth by cellHeight from setCellSize instead of its layout
		 * size. touchCallback is read at inflate time, so cells made before setTouchCallback get
		 * no listener.
		 */
		public WidgetViewHolder createWidgetView(final ViewGroup parent, final int viewType) {
			View cellView;
			cellView = inflater.inflate(R.layout.apps_customize_widget_grouped_widget, parent, false);

			final ViewGroup.LayoutParams lp = cellView.getLayoutParams();
			lp.width = cellWidth;
			lp.height = cellHeight;
			final Object ocl = touchCallback;
			// Previews are not deleted on detach; they are cleared when the holder is recycled
			// (onViewRecycled) and again before each bind.
			WidgetCell.setDeletePreviewsWhenDetachedFromWindow(false);

			// Each interface is checked separately, so a callback implementing several is attached
			// for all of them; PressListener is applied only when the inflated view is a
			// WidgetCell.
			if (ocl instanceof WidgetCell.PressListener) {
				if (cellView instanceof WidgetCell) {
					((WidgetCell) cellView).setShortPressListener((WidgetCell.PressListener) ocl);
				}
			}
			if (ocl instanceof OnClickListener) {
				cellView.setOnClickListener((OnClickListener) ocl);
			}
			if (ocl instanceof OnLongClickListener) {
				cellView.setOnLongClickListener((OnLongClickListener) ocl);
			}
			if (ocl instanceof OnTouchListener) {
				cellView.setOnTouchListener((OnTouchListener) ocl);
			}
			if (ocl instanceof OnKeyListener) {
				cellView.setOnKeyListener((OnKeyListener) ocl);
			}

			return new WidgetViewHolder(cellView);
		}

		public void bindWidget(final WidgetViewHolder widgetViewHolder, final int position) {
			final HomeWidgetProvider widgetInfo = widgets.get(position);
			final WidgetCell widgetCell = (WidgetCell) widgetViewHolder.cellView;
			// Clearing first means a reused cell never shows another widget's image while the new
			// one loads.
			widgetCell.clearPreview();
			// With 3 columns, position 3 gives column 0, so the first flag is false; position 4
			// gives column 1, so both are true; position 5 gives column 2, so the second is false.
			final int column = position % getCellCountX();
			final int row = position / getCellCountX();
			widgetCell.setBorderVisibility(column > 0, column < getCellCountX() - 1);
			widgetCell.bind(widgetInfo, pagedView.getWidgetPreviewLoader());

			// A cache hit sets the bitmap at once; a miss generates the preview off the main
			// thread.
			final Bitmap cachedBmp = pagedView.getWidgetPreviewLoader().getCachedPreview(widgetInfo);
			if (cachedBmp != null) {
				widgetCell.setBitmap(cachedBmp);
			} else {
				// The result is applied only if the cell's tag is still this same object; the
				// check is by identity, so a different object for the same widget also counts as
				// stale.
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(final Void... params) {
						return pagedView.getWidgetPreviewLoader().generatePreview(widgetInfo);
					}

					@Override
					public void onPostExecute(final Bitmap bmp) {
						// The cell may have been rebound to another widget meanwhile
						if (widgetCell.getTag() == widgetInfo) {
							widgetCell.setBitmap(bmp);
						} else {
							IntentLogger.verbose("Nova.WidgetGroup", "Loaded bitmap but no longer needed " + widgetCell.getTag() + " " + widgetInfo);
						}
					}
				}.execute();
			}

		}

		@Override
		public int getItemCount() {
			return widgets != null ? widgets.size() : 0;
		}

		/**
		 * Keeps the passed reference without copying and redraws every cell.
		 */
		public void setWidgets(final List<HomeWidgetProvider> widgets) {
			this.widgets = widgets;
			notifyDataSetChanged();
		}

		@Override
		public void onViewRecycled(final WidgetViewHolder holder) {
			super.onViewRecycled(holder);
			if (holder.cellView instanceof WidgetCell) {
				((WidgetCell) holder.cellView).clearPreview();
			}
		}
	}

	/**
	 * One row per package group, with each row's fast-scroll section name taken from its group.
	 */
	class PackageGroupAdapter extends RecyclerView.Adapter<GroupViewHolder> implements SimpleFastScrollRecyclerView.SectionedAdapter {
		/**
		 * Group order after sorting; widgetsByPackage maps each group to its widgets in input
		 * order, and setWidgets replaces both together.
		 */
		private List<WidgetPackageInfo> packageInfos;
		private ArrayMap<WidgetPackageInfo, List<HomeWidgetProvider>> widgetsByPackage;
		private final LayoutInflater inflater;


		public PackageGroupAdapter(final Context context, final List<HomeWidgetProvider> widgets) {
			inflater = LayoutInflater.from(context);
			setWidgets(widgets);
		}

		public GroupViewHolder createGroupView(final ViewGroup parent, final int viewType) {
			View v;
			v = inflater.inflate(R.layout.apps_customize_widget_group, parent, false);
			final GroupViewHolder holder = new GroupViewHolder(v);

			// Each row gets its own layout manager and list, with the list height fixed to one
			// cell height.
			final AppGridLayoutManager lm = new AppGridLayoutManager(parent.getContext(), 0, false);
			holder.recycler.setOverscrollGlowColor(getScrollColor());
			holder.recycler.setLayoutManager(lm);
			holder.recycler.setHasFixedSize(true);
			// Spacing is 4dp on each inner side, so neighbours sit 8dp apart and outer edges get
			// none; a single widget hits the first branch and gets only right spacing.
			holder.recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
						if (parent.getChildAdapterPosition(view) == 0) {
							outRect.left = 0;
							outRect.right = DimenUtils.dpToPx(4);
						} else if (parent.getChildAdapterPosition(view)
								== parent.getLayoutManager().getItemCount() - 1) {
							outRect.left = DimenUtils.dpToPx(4);
							outRect.right = 0;
						} else {
							outRect.left = DimenUtils.dpToPx(4);
							outRect.right = DimenUtils.dpToPx(4);
						}
					}
				});

			// Starts with no widgets; bindGroup supplies the group's list.
			holder.recycler.setAdapter(new WidgetAdapter(parent.getContext(), null));
			holder.recycler.getLayoutParams().height = cellHeight;
			return holder;
		}

		public void bindGroup(final GroupViewHolder holder, final int position) {
			final WidgetPackageInfo group = packageInfos.get(position);
			// Kept for the long-press menu, which needs the group's package.
			holder.packageInfo = group;
			holder.title.setText(group.label);
			holder.icon.setImageBitmap(group.icon);
			holder.icon.setContentDescription(group.label);
			final List<HomeWidgetProvider> widgets = widgetsByPackage.get(group);
			((WidgetAdapter) holder.recycler.getAdapter()).setWidgets(widgets);
			// With 3 columns, 5 widgets allow overscroll, while 3 or fewer never show it.
			holder.recycler.setOverScrollMode(widgets.size() > numColumns ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
		}

		@Override
		public int getItemCount() {
			return packageInfos.size();
		}

		/**
		 * Packages whose widgets remapPackage puts under one clock app package.
		 */
		private String[] clockPackages = new String[]{
				"com.sec.android.widgetapp.digitalclock2x1",
				"com.sec.android.widgetapp.digitalclock",
				"com.sec.android.widgetapp.analogclockunique",
				"com.sec.android.widgetapp.analogclocksimple",
				"com.sec.android.widgetapp.dualclockanalog",
				"com.sec.android.widgetapp.dualclockdigital4x2",
				"com.sec.android.widgetapp.dualclockdigital",
				"com.sec.android.widgetapp.alarmclock",
				"com.sec.android.widgetapp.digitalclockeasy",

		};

		/**
		 * Matches exactly and case-sensitively, scanning the whole array.
		 */
		private boolean containsPackage(String[] packages, String component) {
			for (String packageName : packages) {
				if (component.equals(packageName)) {
					return true;
				}
			}
			return false;
		}

		// Groups vendor widget packages under the app they belong to
		private String remapPackage(HomeWidgetProvider info) {
			// Checks run in order and the first match wins. The class-name test comes last, so it
			// applies only when no package rule matched; unmatched packages are returned
			// unchanged.
			String packageName = info.component.getPackageName();
			if (containsPackage(clockPackages, packageName)) {
				packageName = "com.sec.android.app.clockpackage";
			} else if("android.googleSearch.googleSearchWidget".equals(packageName)) {
				packageName = "com.google.android.googlequicksearchbox";
			} else if ("com.sonymobile.cameracommon".equals(packageName) || "com.sonymobile.camerawidget".equals(packageName)) {
				packageName = "com.sonyericsson.android.camera";
			} else if ("com.sonyericsson.advancedwidget.clock".equals(packageName)) {
				packageName = "com.sonyericsson.organizer";
			} else if ("com.jrdcom.musicwidget".equals(packageName)) {
				packageName = "com.android.music";
			} else if (containsPackage(htcPackages, packageName)
				|| packageName.startsWith("com.htc.rosiewidgets.")) {
				// Besides the listed packages, any package starting with the given prefix also
				// goes to the settings group.
				packageName = "com.android.settings";
			} else if ("com.htc.htccalendarwidgets".equals(packageName)) {
				packageName = "com.htc.calendar";
			} else if ("com.htc.MusicWidget".equals(packageName)) {
				packageName = "com.htc.music";
			} else if ("com.htc.htccontactwidgets".equals(packageName)) {
				packageName = "com.htc.contacts";
			} else if (info.component.getClassName().equals("com.qualemex.launcher.shortcut.DirectDialShortcutCreator")) {
				//Dial widget
				packageName = "com.android.contacts";
			}
			return packageName;
		}

		     /**
		      * Packages whose widgets are grouped under the system settings package.
		      */
		     private String[] htcPackages = {
					 "com.htc.htcbtwidget",
					 "com.htc.widget.autorotate",
					 "com.htc.htcgpswidget",
					 "com.htc.htcmobilenetworkwidget",
					 "com.htc.widget.ringtone",
					 "com.htc.syncwidget",
					 "com.htc.htcwifiwidget",
					 "com.htc.htchotspotwidget"
			 };

		/**
		 * Rebuilds the grouping in local variables and assigns both fields only at the end. Each
		 * widget's remapped package is searched linearly among groups seen so far; widgets from
		 * packages A, B, A give two groups, with A holding two widgets in input order.
		 */
		public void setWidgets(final List<HomeWidgetProvider> widgets) {
			final ArrayMap<WidgetPackageInfo, List<HomeWidgetProvider>> widgetsByPackage = new ArrayMap<>();
			final List<WidgetPackageInfo> packageInfos = new ArrayList<>();
			final int size = widgets != null ? widgets.size() : 0;

			for (int i = 0; i < size; i++) {
				final HomeWidgetProvider widget = widgets.get(i);
				String pkg = remapPackage(widget);
				WidgetPackageInfo pkgInfo = null;
				for (int k = 0; k <packageInfos.size(); k++) {
					if (packageInfos.get(k).componentKey.getPackageName().equals(pkg)) {
						pkgInfo = packageInfos.get(k);
						break;
					}
				}

				if (pkgInfo == null) {
					// Each package is resolved once per call, when it is first seen.
					pkgInfo = createPackageInfo(getContext(), pagedView.apps, pkg);
					widgetsByPackage.put(pkgInfo, new ArrayList<HomeWidgetProvider>());
					packageInfos.add(pkgInfo);
				}

				// Works because pkgInfo is the very instance used as the key; WidgetPackageInfo
				// does not override equals or hashCode, so lookups go by identity.
				widgetsByPackage.get(pkgInfo).add(widget);
			}
			// Only group order is sorted; widgets keep input order within each group.
			sortPackages(packageInfos);
			this.packageInfos = packageInfos;
			this.widgetsByPackage = widgetsByPackage;
			notifyDataSetChanged();
		}

		@Override
		public GroupViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			return createGroupView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(final GroupViewHolder holder, final int position) {
			bindGroup(holder, position);
		}

		@Override
		public void onViewRecycled(final GroupViewHolder holder) {
			super.onViewRecycled(holder);
			((WidgetAdapter) holder.recycler.getAdapter()).setWidgets(null);
			holder.recycler.scrollToPosition(0);
		}

		@Override
		public String getSectionName(final int index) {
			return packageInfos.get(index).sectionName;
		}
	}

	/**
	 * Holds the display data for one group. It has no equals or hashCode override, so instances
	 * compare by identity.
	 */
	public static class WidgetPackageInfo {
		public final PackageUser componentKey;
		public final String label;
		public final Bitmap icon;
		public final String sectionName;

		public WidgetPackageInfo(final PackageUser componentKey, final String label, final Bitmap icon) {
			this.componentKey = componentKey;
			this.label = label;
			this.icon = icon;
			// The launcher's own group gets an empty section name; every other group derives it
			// from its label.
			this.sectionName = "com.qualemex.launcher".equals(componentKey.getPackageName()) ? "" : SectionTitles.getSectionTitle((CharSequence) label);
		}

		@Override
		public String toString() {
			return "WidgetPackageInfo{ " + componentKey + ", " + label + " }";
		}
	}

	static class WidgetViewHolder extends RecyclerView.ViewHolder {
		View cellView;

		public WidgetViewHolder(final View itemView) {
			super(itemView);
			cellView = itemView;
		}
	}

	static class GroupViewHolder extends RecyclerView.ViewHolder implements OnLongClickListener {
		WidgetPackageInfo packageInfo;
		View rowView;
		TextView title;
		ImageView icon;
		SimpleFastScrollRecyclerView recycler;

		public GroupViewHolder(final View itemView) {
			super(itemView);
			rowView = itemView;
			title = (TextView) rowView.findViewById(R.id.title);
			icon = (ImageView) rowView.findViewById(R.id.icon);
			recycler = (SimpleFastScrollRecyclerView) rowView.findViewById(R.id.recycler);
			icon.setOnLongClickListener(this);
		}

		@Override
		public boolean onLongClick(final View v) {
			// Opens the menu for the group's package using packageInfo set in bindGroup.
			return AppMenuHelper.getInstance(v.getContext()).showPackageMenu(
				packageInfo.componentKey, null, null);
		}
	}


	/**
	 * Sorts in place, putting the launcher's own package first, with ties among such entries
	 * returning 0. All others are ordered by label using a default-locale Collator.
	 */
	public static void sortPackages(final List<WidgetPackageInfo> packageChecklist) {
		Collections.sort(packageChecklist, new Comparator<WidgetPackageInfo>() {
			private Collator collator = Collator.getInstance();

			@Override
			public int compare(WidgetPackageInfo c1, WidgetPackageInfo c2) {
				if ("com.qualemex.launcher".equals(c1.componentKey.getPackageName())) {
					if ("com.qualemex.launcher".equals(c2.componentKey.getPackageName())) {
						return 0;
					}
					return -1;
				}
				if ("com.qualemex.launcher".equals(c2.componentKey.getPackageName())) {
					return 1;
				}
				return collator.compare(c1.label, c2.label);
			}
		});
	}

	public static WidgetPackageInfo createPackageInfo(final Context context, final List<ItemDisplay> wishhaha, final String packageName) {
		Bitmap icon = null;
		String label = null;
		try {
			// Reuse an app item's label and icon only when exactly one item belongs to the package
			for (int i = 0; i < wishhaha.size(); ++i) {
				final ItemDisplay info = wishhaha.get(i);
				if (!(info instanceof AppItem)) continue;
				final AppItem shortcutInfo = (AppItem) info;
				// The launcher's own package never takes an app item's label or icon, so it always
				// goes to PackageManager.
				if (!"com.qualemex.launcher".equals(packageName) && packageName.equals(shortcutInfo.getComponentName().getPackageName())) {
					if (label == null) {
						label = shortcutInfo.title.toString();
						icon = shortcutInfo.iconBitmap;
					} else {
						// A second matching item clears both and stops the scan; two app items
						// from one package therefore take their label and icon from
						// PackageManager.
						label = null;
						icon = null;
						break;
					}
				}
			}

			// Runs when either part is missing and fills only the missing parts.
			if (icon == null || label == null) {
				PackageManager pm = context.getApplicationContext().getPackageManager();
				ApplicationInfo info = null;
				try {
					// An unknown package leaves info null, so the icon stays null and the label
					// becomes an empty string.
					info = pm.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException ignored) {
				}

				if (info != null && icon == null) {
					// Decoded as a 48dp square. getResourcesForApplication can throw
					// NameNotFoundException, which jumps to the outer catch.
					icon = BitmapUtils.decodeResource(pm.getResourcesForApplication(info), info.icon, DimenUtils.dpToPx(48), DimenUtils.dpToPx(48), null);
				}

				if (label == null) {
					label = info != null ? info.loadLabel(pm).toString() : "";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(e);
			// Only the icon is replaced here; the label keeps whatever it held when the exception
			// was thrown.
			icon = LauncherAppState.getInstance().getSettingsCache().getFallbackIcon(ProfileHandle.current());
		}

		// Every group is keyed to the current profile.
		return new WidgetPackageInfo(new PackageUser(packageName, ProfileHandle.current()), label, icon);
	}
}
