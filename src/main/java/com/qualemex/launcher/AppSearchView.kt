/*
 * Drives the launcher drawer's app search: it scores installed apps against the typed query, sorts
 * them and binds them into a PredictedAppsLayout grid. When the query is empty it shows a paged
 * default view with frequent, recent and new-or-updated apps instead. When useSesame holds, the
 * grid is cut to one row and an Rx request runs SesameSearch.query on the background looper;
 * fillAppGrid then appends result rows below the grid on the main thread. Rows and action buttons
 * are reused through two bounded ViewPools, and every bound grid's first item gets R.id.first so
 * the keyboard GO action and focus-down can reach it.
 */
package com.qualemex.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.UserHandle
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.launcher3.Launcher
import com.android.launcher3.Workspace
import com.squareup.picasso.Picasso
import com.squareup.picasso.UrlConnectionDownloader
import com.qualemex.launcher.util.picasso.CropCircleTransformation
import com.qualemex.launcher.util.picasso.PlateTransformation
import com.qualemex.launcher.util.picasso.SesameIconRequestHandler
import com.qualemex.launcher.widget.PagedViewSimple
import com.qualemex.launcher.widget.RippleScrollView
import com.qualemex.launcher.widget.SlidingTabIndicatorScrollView
import app.launcher.AppItem
import app.launcher.CellIconSpecs
import app.launcher.BitmapDrawableConverterHelper
import app.launcher.BitmapIconDrawable
import app.launcher.ColorUtils
import app.launcher.ContactDrawable
import app.launcher.DataItem
import app.launcher.DeepShortcutInfo
import app.launcher.DimenUtils
import app.launcher.ErrorLogger
import app.launcher.GroupStore
import app.launcher.IntentItemInfo
import app.launcher.ItemDisplay
import app.launcher.LauncherAppState
import app.launcher.LauncherPrefs
import app.launcher.BadgePrefs
import app.launcher.MathUtil
import app.launcher.PagedView
import app.launcher.PredictedAppsLayout
import app.launcher.SearchUtils
import app.launcher.SearchUtils.jamoMatches
import app.launcher.SesameSearch
import app.launcher.ShortcutData
import app.launcher.ShortcutItemInfo
import app.launcher.ShortcutMerge
import app.launcher.UserProfileManager
import app.launcher.Utilities
import com.qualemex.launcher.deepshortcutproxy.DSPDispatcherActivity
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.text.Collator
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.concurrent.TimeUnit

/**
 * Extends DrawerSearchView, whose hooks (setLauncher, initDrawOrder, createContentView,
 * onQueryChanged, getSearchColors, shouldUseSesame) it overrides; the superclass supplies
 * mSearchbar, mContentLayout, contentView, launcher and searchColors.
 */
class AppSearchView : DrawerSearchView {
    /**
     * View holder for one result row inflated from appsearch_list_item; it stores itself in
     * itemView.tag so fillAppGrid can find and recycle it when clearing old rows.
     */
    class AppRowHolder(val itemView: ViewGroup, colors: IntArray) {

        val mainRow: LinearLayout = itemView.findViewById<LinearLayout>(R.id.main_row)!!
        val title: TextView = itemView.findViewById<TextView>(android.R.id.title)!!
        val icon: ImageView = itemView.findViewById<ImageView>(android.R.id.icon)!!
        /**
         * Action buttons currently attached to this row, in either mainRow or searchGrid;
         * fillAppGrid returns them to sesameActionRecycler before the row is reused.
         */
        val actionViews: ArrayList<ActionViewHolder> = ArrayList<ActionViewHolder>()
        val searchGrid: GridLayout = itemView.findViewById<GridLayout>(R.id.search_grid)!!

        init {
            itemView.tag = this
            // Only colors[0] is read here; the caller passes the view's searchColors.
            title.setTextColor(colors[0])
        }
    }

    /**
     * Holder for one action button; tagging the group with itself mirrors AppRowHolder.
     */
    class ActionViewHolder(val group: ViewGroup) {
        val icon: ImageView = group.findViewById<ImageView>(R.id.icon)!!

        init {
            group.tag = this
        }
    }

    /**
     * Bounded free list: recycle silently drops holders once maxSize are stored, and obtain hands
     * them back first-in-first-out, returning null when empty so callers inflate a new view.
     */
    class ViewPool<T>(private val maxSize: Int) {
        private val items: ArrayList<T> = ArrayList<T>(maxSize)


        fun recycle(holder: T) {
            if (items.size < maxSize)
                items.add(holder)
        }

        fun obtain(): T? {
            return if (items.size > 0) items.removeAt(0) else null
        }
    }

    /**
     * 15 rows matches the result limit passed to SesameSearch.query; the action pool allows three
     * actions for each of those rows, the most a non-grid row shows.
     */
    val sesameRecycler = ViewPool<AppRowHolder>(15)
    val sesameActionRecycler = ViewPool<ActionViewHolder>(15 * 3)


    /**
     * Saves the tag string of the page the user switches to, which updateDefaultView reads back
     * under the same key to reopen that tab; the tag cast assumes pages are tagged with strings,
     * as createAppListPage callers do.
     */
    private object DefaultTabSaver : PagedView.PageListener {
        override fun onPageSwitched(view: View?, page: Int) {
            view?.let {
                val editor = BadgePrefs.DEFAULT.prefs.edit()
                editor.putString("appsearch_default_tab", it.tag as String).apply()
            }
        }
    }

    /**
     * Computed once per view: true only when the preference is set, the device runs Lollipop or
     * later, and the package lookup succeeds; getPackageInfo throws when the package is absent,
     * which leaves installed false.
     */
    private val useSesame: Boolean by lazy {
        var useSesame = LauncherPrefs.getInstance().sesameAppSearch.get()!!
        if (useSesame && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var installed = false
            try {
                context.applicationContext.packageManager.getPackageInfo("ninja.sesame.app.edge", 0)
                installed = true
            } catch (ignored: Exception) {

            }
            useSesame = installed
        } else {
            useSesame = false
        }
        useSesame
    }

    /**
     * Built lazily on first use, which happens inside the background callable in onQueryChanged;
     * the request handler lets loads of SesameIconRequestHandler.uri(...) URIs be served by this
     * Picasso instance.
     */
    private val picasso: Picasso by lazy {
        val cache = File(context.applicationContext.cacheDir, "picasso-cache")
        if (!cache.exists()) {
            cache.mkdirs()
        }

        Picasso.Builder(context)
                .downloader(UrlConnectionDownloader(context))
                .addRequestHandler(SesameIconRequestHandler(context))
                .build()
    }

    /**
     * Used only for results of type "contact" in fillAppGrid.
     */
    private val cropCircleTransform: CropCircleTransformation by lazy {
        CropCircleTransformation(0.9166667f)
    }

    /**
     * Applied when a result URI carries commonIcon=true.
     */
    private val plateTransform: PlateTransformation by lazy {
        PlateTransformation(0xFFF5F5F5.toInt(), 0xFF757575.toInt())
    }


    /**
     * Row height shared by every grid; set in createAppListPage and reused by sizeGrid when cells
     * are resized on measure.
     */
    private var cellHeight: Int = 0
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {

    }

    /**
     * Assigns searchLongClickListener before calling super, so the lateinit field is already set
     * if any binding runs during that call.
     */
    override fun setLauncher(launcher: Launcher) {
        // Shared long-click for grid items and synthesized drag targets: it asks the apps view to
        // begin a drag (marking the origin from the launcher state), and from the workspace it
        // also switches into spring-loaded mode so the item can be dropped.
        searchLongClickListener = View.OnLongClickListener { v ->
            val oldstate = launcher.state

            if (launcher.appsView.beginDragging(v) && !BadgePrefs.DEFAULT.isDesktopLocked()) {
                launcher.appsView.dragOrigin = if (oldstate === Launcher.State.APPS_CUSTOMIZE) 1 else 2

                launcher.appsView.dragSource = dragSource
            }
            // The spring-loaded switch is skipped while the desktop is locked or a workspace
            // transition is in progress.
            if (oldstate === Launcher.State.WORKSPACE && !BadgePrefs.DEFAULT.isDesktopLocked() && !launcher.getWorkspace().isSwitchingState()) {
                launcher.changeState(Workspace.State.SPRING_LOADED, true, null)
                launcher.state = Launcher.State.APPS_CUSTOMIZE_SPRING_LOADED
            }
            true
        }
        super.setLauncher(launcher)
        mSearchbarBackground.setCircularRevealColor(0xFFF7F7F7.toInt())
        // Pressing GO clicks whatever view currently carries R.id.first; it returns true only when
        // such a view exists and the click ran, so otherwise the IME handles the action.
        mSearchbar.setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_GO && findViewById<View>(R.id.first)?.callOnClick() == true
        }
        // D-pad down from the search bar moves to the first bound result.
        mSearchbar.nextFocusDownId = R.id.first
    }

    /**
     * A Delete key-up while focus is elsewhere (for example on a result) returns focus to the
     * search bar and consumes that event instead of passing it on.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    if (!mSearchbar.isFocused) {
                        mSearchbar.requestFocus()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private var prefsSubscription: Subscription? = null
    /**
     * Holds the in-flight search request so the next query, or detaching, can cancel it before its
     * result reaches fillAppGrid.
     */
    var pendingSesameSubscription: Subscription? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // skip(1) ignores the first value emitted, so initDrawOrder reruns only when the column
        // count changes later; that rebuild also clears mDefaultViewInitialized.
        prefsSubscription = LauncherPrefs.getInstance().drawerSettings
                .drawerAppGridCols
                .asObservable()
                .skip(1)
                .subscribe { _ -> initDrawOrder() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Non-null here because onAttachedToWindow always runs before this and sets it.
        prefsSubscription!!.unsubscribe()
        pendingSesameSubscription?.unsubscribe()
    }

    /**
     * Builds a RippleScrollView holding a vertical LinearLayout that holds a grid with id
     * app_list; callers look the grid up by that id, and fillAppGrid later appends rows to that
     * LinearLayout below the grid.
     */
    private fun createAppListPage(): RippleScrollView {
        val appGrid = PredictedAppsLayout(NovaLauncher.getInstance().appsView)
        appGrid.id = R.id.app_list

        val padding = DimenUtils.dpToPx(8)
        appGrid.setPadding(padding, padding, padding, padding)

        val profile = LauncherAppState.getInstance().gridHolder.grid
        // Caps each default-view list at two rows, e.g. 5 columns gives 10 apps; every call
        // overwrites this and cellHeight with values from the current grid profile.
        maxAppCount = profile.numColumns * 2

        val cellSpecs = CellIconSpecs().apply { copyFrom(profile.drawerIconSpecs) }
        cellSpecs.iconTextColor = searchColors[0]

        // E.g. a 48 px icon gives round(62.4) = 62 px rows.
        cellHeight = MathUtil.round(1.3f * cellSpecs.iconSizePx)
        appGrid.setCellSpecs(cellSpecs)
        appGrid.setCellSize(cellSpecs.cellWidthPx, cellHeight)

        appGrid.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val group = RippleScrollView(context)
        val linearLayout = LinearLayout(group.context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.addView(appGrid)

        group.addView(linearLayout)

        return group
    }

    private lateinit var mDefaultViewFrequentApps: PredictedAppsLayout
    private lateinit var mDefaultViewRecentApps: PredictedAppsLayout
    private lateinit var mDefaultViewNewApps: PredictedAppsLayout

    /**
     * Inflated once by updateDefaultView; onMeasure checks isInitialized before touching it or the
     * three grids below.
     */
    private lateinit var mDefaultView: View
    private var mDefaultViewInitialized: Boolean = false

    /**
     * Forces the next empty-query update to inflate the default view again, so it picks up new
     * column counts and sizes.
     */
    override fun initDrawOrder() {
        mDefaultViewInitialized = false
        super.initDrawOrder()
    }

    /**
     * The returned scroll view becomes contentView; appGrid keeps the grid inside it for query
     * results and fillAppGrid.
     */
    override fun createContentView(): ViewGroup {
        val view = createAppListPage()
        appGrid = view.findViewById<PredictedAppsLayout>(R.id.app_list)!!
        return view
    }

    /**
     * Shown for an empty query: on first use it inflates the three-tab pager, colours the tabs and
     * restores the saved tab; on every call it rebinds all three lists from the given items.
     */
    private fun updateDefaultView(list: List<ItemDisplay>) {
        if (!mDefaultViewInitialized) {
            val tabColorStateList: ColorStateList
            val tabColor: Int

            // With a low-contrast accent, tabs use white when selected and half-transparent white
            // otherwise; else the darker or lighter grey is chosen by higher contrast against the
            // search background, ties going to the darker grey.
            if (SearchUtils.isAccentLowContrast()) {
                tabColor = searchColors[0]
                tabColorStateList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_selected), IntArray(0)),
                        intArrayOf(-0x1, 0x80FFFFFF.toInt())
                )
            } else {
                val searchBgColor = searchBgColor
                if (ColorUtils.contrastRatio(0xFF757575.toInt(), searchBgColor) >= ColorUtils.contrastRatio(0xFFAFAFAF.toInt(), searchBgColor)) {
                    tabColorStateList = ContextCompat.getColorStateList(context, R.color.drawer_search_tab_color)!!
                    tabColor = 0xFF757575.toInt()
                } else {
                    tabColorStateList = ContextCompat.getColorStateList(context, R.color.drawer_search_tab_color_night)!!
                    tabColor = 0xFFAFAFAF.toInt()
                }

            }

            mDefaultView = LayoutInflater.from(context).inflate(R.layout.drawer_search_defaultview, mContentLayout, false)
            val pages = mDefaultView.findViewById<PagedViewSimple>(R.id.pager)!!
            val scrollview = mDefaultView.findViewById<SlidingTabIndicatorScrollView>(R.id.tab_scrollview)!!
            val indicator = scrollview.indicator
            indicator.setPager(pages as PagedView)
            pages.setPageSwitchListener(DefaultTabSaver)
            pages.setTabScrollListener(indicator)
            indicator.setIndicatorStyle(BadgePrefs.SettingsTypes.TabStyle.MATERIAL)

            // Every child of the tabs layout is cast to TextView and forwards clicks to the
            // indicator, which switches pages.
            val tlayout = mDefaultView.findViewById<LinearLayout>(android.R.id.tabs)!!
            val tabIconColors = IntArray(tlayout.childCount)
            for (i in 0..tlayout.childCount - 1) {
                val tab = tlayout.getChildAt(i) as TextView
                tab.setOnClickListener(indicator)
                tab.setTextColor(tabColorStateList)
                tabIconColors[i] = tabColor
            }
            indicator.setTabColors(tabIconColors)

            // Page order here (FREQUENT, RECENT, NEW_UPDATED) must match the indices 0, 1, 2 used
            // when restoring the saved tab below.
            val sugView = createAppListPage()
            sugView.tag = "FREQUENT"

            mDefaultViewFrequentApps = sugView.findViewById<PredictedAppsLayout>(R.id.app_list)!!


            val recView = createAppListPage()
            recView.tag = "RECENT"
            mDefaultViewRecentApps = recView.findViewById<PredictedAppsLayout>(R.id.app_list)!!

            val newView = createAppListPage()
            newView.tag = "NEW_UPDATED"
            mDefaultViewNewApps = newView.findViewById<PredictedAppsLayout>(R.id.app_list)!!

            pages.addView(sugView)
            pages.addView(recView)
            pages.addView(newView)


            // A missing key or any unrecognized value falls back to the NEW_UPDATED page.
            val defaultTab = BadgePrefs.DEFAULT.prefs.getString("appsearch_default_tab", "NEW_UPDATED")
            when (defaultTab) {
                "FREQUENT" -> {
                    pages.setCurrentPage(0)
                    indicator.onProgress(0, 0F)
                }
                "RECENT" -> {
                    pages.setCurrentPage(1)
                    indicator.onProgress(1, 0F)
                }
                else -> {
                    pages.setCurrentPage(2)
                    indicator.onProgress(2, 0F)
                }
            }
            mDefaultViewInitialized = true
        }

        bindAppsToGrid(mDefaultViewFrequentApps, filterFrequentApps(list))
        bindAppsToGrid(mDefaultViewRecentApps, filterRecentApps(list))
        bindAppsToGrid(mDefaultViewNewApps, filterNewlyUpdatedApps(list))

        // Attaches the default view only if it is not already shown, replacing the search-results
        // content.
        if (mDefaultView.parent == null) {
            mContentLayout.removeAllViews()
            mContentLayout.addView(mDefaultView)
        }
    }


    /**
     * Keeps only AppItems installed within the last seven days or updated within the last 24
     * hours, sorts them with SearchUtils.itemComparator and trims to maxAppCount.
     */
    private fun filterNewlyUpdatedApps(items: List<ItemDisplay>): List<ItemDisplay> {
        val week = System.currentTimeMillis() - 604800000L
        val day = System.currentTimeMillis() - 86400000L
        // Items whose install or update time lies more than five minutes ahead of now are skipped
        // below.
        val startEpoch = System.currentTimeMillis() + 1000 * 60 * 5

        // Publishes the one-week cutoff in DrawerSearchView.lastLaunchTime.
        DrawerSearchView.lastLaunchTime = week

        val filteredList = ArrayList<ItemDisplay>()
        for (itemInfo in items) {
            if (itemInfo is AppItem) {
                if (itemInfo.firstInstallTime > startEpoch || itemInfo.lastUpdateTime > startEpoch) continue

                // An app installed ten days ago but updated an hour ago fails the first test and
                // passes the second.
                if (itemInfo.firstInstallTime > week) {
                    filteredList.add(itemInfo)
                } else if (itemInfo.lastUpdateTime > day) {
                    filteredList.add(itemInfo)
                }
            }
        }

        Collections.sort(filteredList, SearchUtils.itemComparator)

        return if (filteredList.size <=  maxAppCount) filteredList else filteredList.subList(0, maxAppCount)
    }


    /**
     * Walks launch history in the order recentLaunches gives it, resolves each component to an
     * item from the list and stops once maxAppCount items are collected.
     */
    private fun filterFrequentApps(items: List<ItemDisplay>): List<ItemDisplay> {
        val frequent = ArrayList<ItemDisplay>()
        for (component in launcher.appUsage.recentLaunches)  {
            // Components not contained in smartGroupStore are not looked up and contribute
            // nothing.
            val match = if (!GroupStore.getInstance().smartGroupStore.contains(component.componentName)) null else SearchUtils.findMatchingItem(items, component)
            if (match != null) {
                frequent.add(match)
            }
            if (frequent.size >= maxAppCount) break
        }
        return frequent
    }

    /**
     * Same rules as filterFrequentApps, but in launchesByTime order.
     */
    private fun filterRecentApps(items: List<ItemDisplay>): List<ItemDisplay> {
        val recent = ArrayList<ItemDisplay>()
        for (component in launcher.appUsage.launchesByTime) {
            val match = if (!GroupStore.getInstance().smartGroupStore.contains(component.componentName)) null else SearchUtils.findMatchingItem(items, component)
            if (match != null) {
                recent.add(match)
            }
            if (recent.size >= maxAppCount) break
        }

        return recent
    }

    private val appComparator: AppMatchComparator = AppMatchComparator()
    lateinit private var appGrid:PredictedAppsLayout
    private var maxAppCount = 0
    private lateinit var searchLongClickListener: View.OnLongClickListener

    /**
     * For a non-empty query, apps qualify by title score, or by package-name score when the query
     * contains a dot; they are sorted by score, then by label, and bound to appGrid.
     */
    override fun onQueryChanged(rawQuery: String, query: String) {
        super.onQueryChanged(rawQuery, query)

        val apps = launcher.appsView.apps
        // Usage data is copied onto the app items before either branch reads them.
        launcher.appUsage.copyUsageTo(apps)
        val filteredApps = arrayListOf<ItemDisplay>();

        if (TextUtils.isEmpty(query)) {
            updateDefaultView(apps)
        } else {
            // Swaps the default view out for the results content when needed.
            if (contentView.parent == null) {
                mContentLayout.removeAllViews()
                mContentLayout.addView(contentView)
            }
            val matchPackage = query.contains(".")

            val matches = ArrayMap<ItemDisplay, Int>()
            for (app in apps) {
                var match: Boolean
                // Only title scores go into matches, so apps admitted by package alone sort with
                // score 0, alphabetically after the title matches.
                val titleMatchStrength = fuzzyMatchScore(app.title, query)
                if (titleMatchStrength > 0) {
                    matches.put(app, titleMatchStrength)
                    match = true
                } else {
                    val packageName = app.componentName.packageName
                    // A leading dot is dropped for package scoring: ".maps" scores "maps" against
                    // the package name, and the dot in the query also enables package matches;
                    // "maps" without a dot never matches by package.
                    val trimmedQuery = if (query[0] == '.') query.substring(1) else query
                    val packageMatchStrength = fuzzyMatchScore(packageName, trimmedQuery)
                    match = packageMatchStrength > 0 && matchPackage
                }

                if (match) filteredApps.add(app);
            }
            val comparator = appComparator
            // The comparator reads scores from this map during the sort; clearing it afterwards
            // drops its references to the app items.
            comparator.setMatchCounts(matches)

            Collections.sort(filteredApps, comparator)


            comparator.setMatchCounts(null)

            val columns = LauncherAppState.getInstance().gridHolder.grid.numColumns



            // With useSesame the app results are cut to a single row so the appended result rows
            // stay visible.
            if (useSesame) {
                while (filteredApps.size > columns) {
                    filteredApps.removeAt(filteredApps.size - 1)
                }
            }

            bindAppsToGrid(appGrid, filteredApps)

            if (useSesame) {
                val appGrid = appGrid
                // An empty grid is collapsed to 1x1 and hidden; otherwise rows = ceil(childCount /
                // columns).
                if (appGrid.shortcutsAndWidgets.childCount == 0) {
                    appGrid.setGridSize(1, 1)
                    appGrid.visibility = View.GONE
                } else {

                    appGrid.setGridSize(columns, MathUtil.ceil(appGrid.childCount / columns.toFloat()))
                    appGrid.visibility = View.VISIBLE
                }

                // Each keystroke cancels the previous request, so a superseded result never
                // reaches fillAppGrid.
                pendingSesameSubscription?.unsubscribe()

                // The query runs on the launcher's background looper when subscribed; delay then
                // holds its result 90 ms on the computation scheduler before it is delivered on
                // the main thread, and errors are reported rather than thrown.
                pendingSesameSubscription = Observable.fromCallable<List<DataItem>> {
                    // initializes the lazy Picasso instance
                    picasso
                    SesameSearch.query(context, rawQuery, 15)
                }
                        .delay(90, TimeUnit.MILLISECONDS, Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.from(NovaLauncher.getInstance().backgroundHandler.looper))
                        .subscribe(
                                { results ->
                                    fillAppGrid(this@AppSearchView, results)
                                }, { error -> ErrorLogger.reportError(error) })
            }
        }
    }

    /**
     * Sizes the grid to hold every item, binds them between beginBinding and endBinding, gives
     * each the shared long-click listener and marks the first as R.id.first.
     */
    private fun bindAppsToGrid(appGrid: PredictedAppsLayout, apps: List<ItemDisplay>) {
        val columns = LauncherAppState.getInstance().gridHolder.grid.numColumns
        // E.g. 7 apps in 5 columns need ceil(1.4) = 2 rows; no apps still reserves 1 row.
        val requiredRowCount = Math.max(1, MathUtil.ceil(apps.size / columns.toFloat()))

        appGrid.setGridSize(columns, requiredRowCount)
        appGrid.beginBinding()

        var first = true
        for (app in apps) {
            val itemView = appGrid.addItem(app)
            itemView.setOnLongClickListener(searchLongClickListener)

            if (first) {
                (itemView as View).id = R.id.first
                first = false
            }

        }
        appGrid.endBinding()
    }


    /**
     * Before the normal measure pass, recomputes each grid's cell width from the available width;
     * the three default-view grids all get the height of the tallest so switching tabs does not
     * change the pager's height.
     */
    override fun onMeasure(i: Int, i1: Int) {
        val w = MeasureSpec.getSize(i) - mLinearLayout.paddingLeft - mLinearLayout.paddingRight
        val appGrid: PredictedAppsLayout = appGrid
        sizeGrid(appGrid, w, 0)

        if (this::mDefaultView.isInitialized) {
            val commonHeight = Math.max(mDefaultViewFrequentApps.getDesiredHeight(), Math.max(mDefaultViewRecentApps.getDesiredHeight(), mDefaultViewNewApps.getDesiredHeight()))
            sizeGrid(mDefaultViewFrequentApps, w, commonHeight)
            sizeGrid(mDefaultViewRecentApps, w, commonHeight)
            sizeGrid(mDefaultViewNewApps, w, commonHeight)

            val grid = mDefaultView.findViewById<PagedViewSimple>(R.id.pager)!!
            val lp: ViewGroup.LayoutParams = grid.layoutParams

            // The pager itself takes the tallest page height, at least 1 px.
            lp.height = Math.max(1, Math.max(mDefaultViewFrequentApps.getDesiredHeight(), Math.max(mDefaultViewNewApps.getDesiredHeight(), mDefaultViewRecentApps.getDesiredHeight())))
            grid.setLayoutParams(lp)
        }

        super.onMeasure(i, i1)
    }


    /**
     * A height of 0 means "use the grid's own desired height, at least 1 px".
     */
    private fun sizeGrid(appGrid: PredictedAppsLayout, w: Int, h: Int) {
        var h = h
        if (h == 0) h = Math.max(1, appGrid.desiredHeight)
        val lp = mContentScrollviewParent.layoutParams as ViewGroup.MarginLayoutParams
        val totalWidth = w - (lp.leftMargin + lp.rightMargin)
        val availableWidth = totalWidth - appGrid.paddingLeft - appGrid.paddingRight
        // E.g. w = 1080 with 16 px side margins gives 1048; minus 24 px padding each side gives
        // 1000; five columns with a 10 px gap leave 1000 - 40 = 960, so cells are 192 px wide.
        val value = availableWidth - (appGrid.getCellCountX() - 1) * appGrid.getWidthGap()
        val itemWidth = MathUtil.round(value / appGrid.getCellCountX() * 1.0f)
        appGrid.setCellSize(itemWidth, cellHeight)
        appGrid.measureGrid(totalWidth, h)
    }

    override fun getSearchColors(): IntArray {
        return SearchUtils.getSearchIconColors(context)
    }

    /**
     * Builds or reuses one action button from a JSON object: "intent" is required and parsed as a
     * URI, "directIntent" is optional and falls back to it; exceptions from parsing propagate to
     * fillAppGrid, which logs and skips the action.
     */
    private fun createActionItem(rowHolder: AppSearchView.AppRowHolder, item: DataItem, action: JSONObject): ActionViewHolder {

        val intent = Intent.parseUri(action.getString("intent"), 0)
        var directIntent = if (action.optString("directIntent").isEmpty()) intent else Intent.parseUri(action.optString("directIntent"), 0)
        if (directIntent == null) directIntent = intent

        val label = action.optString("label", "action")

        val componentName = action.optString("component", "")
        val packageName = action.optString("package", "")
        val iconUri = action.optString("icon")
        val serverIcon = if (iconUri.isEmpty()) null else Uri.parse(iconUri)

        // Pooled holders keep state from a previous row, so the icon, tint, label and listeners
        // are all reset below.
        var holder = sesameActionRecycler.obtain()
        if (holder == null) {
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.appsearch_action_item, rowHolder.itemView, false)
            holder = ActionViewHolder(v as ViewGroup)
        }
        val view = holder.icon

        var hasIcon = false
        // Icon sources are tried in order: the "icon" URI, the cached icon of "component", the
        // cached package icon, then an icon resolved from directIntent.
        if (serverIcon != null) {
            view.setImageURI(serverIcon)
        } else {
            var icon: Bitmap? = null
            if (componentName.isNotEmpty()) {
                val iconCache = LauncherAppState.getInstance().settingsCache
                icon = iconCache.getIntentIcon(AppItem.makeLaunchIntent(ComponentName.unflattenFromString(componentName)), item.user)
            }
            if (icon == null && packageName.isNotEmpty()) {
                val iconCache = LauncherAppState.getInstance().settingsCache
                icon = iconCache.getCachedPackageIcon(packageName, false)
            }
            if (icon == null) {
                icon = SearchUtils.loadIntentIcon(directIntent, item.user)
            }
            if (icon != null) {
                view.setImageBitmap(icon)
                hasIcon = true
            }
        }

        // hasIcon stays false on the URI path too, so for any item whose type is not "search" a
        // URI icon is tinted just like a missing one.
        val shouldTintIcon: Boolean
        if (item.type != "search" && !hasIcon) {
            view.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.appsearch_contact_action_tint))
            view.setColorFilter(searchColors[4], PorterDuff.Mode.SRC_ATOP)
            shouldTintIcon = true
        } else {
            // Clears tint and filter left by an earlier use of a pooled view.
            view.imageTintList = null
            view.colorFilter = null
            shouldTintIcon = false
        }


        val group = holder.group
        group.contentDescription = label
        // A tap launches the plain intent, while the long-press drag below carries directIntent.
        group.setOnClickListener { _ -> launcher.startActivity(intent) }

        val shortcutDragListener = ShortcutDragListener(group, this, label, intent, rowHolder, shouldTintIcon, view, item, directIntent)
        group.setOnLongClickListener(shortcutDragListener)
        return holder
    }

    override fun shouldUseSesame(): Boolean {
        return useSesame
    }

    /**
     * Progress of one candidate match: titleIndex is where its first query character matched,
     * queryIndex is the next query character to match, lastWasUpper counts consecutive capitals,
     * and matchStrength starts at Int.MAX_VALUE and only decreases.
     */
    data class MatchState(
            var titleIndex: Int = -1,
            var queryIndex: Int = 0,
            var lastWasNotLetter: Boolean = true,
            var lastWasUpper: Int = 0,
            var lastWasMatch: Boolean = false,
            var nonUpperSinceLastUpper: Boolean = false,
            var matchStrength: Int = Int.MAX_VALUE
    )


    private class ShortcutClickListener constructor(val view: AppSearchView, val item: DataItem) : View.OnClickListener {
        override fun onClick(v: View) {
            this.view.launcher.startActivity(item.intent)
        }
    }

    /**
     * Long-press on a result row: builds a shortcut icon from the row's icon merged with the app
     * bitmap captured when the row was bound, then starts a drag of the item's shortcutIntent.
     */
    private class ShortcutLongClickListener constructor(val view: AppSearchView, val holder: AppRowHolder, val bitmap: Bitmap?, val item: DataItem) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val iconView = holder.icon
            val background = iconView.drawable
            var icon: Bitmap?
            if (bitmap != null && background is BitmapIconDrawable && background.bitmap == bitmap) {
                // When the row is showing that same app bitmap, the generic shortcut icon at 48 dp
                // becomes the base so the app icon is not merged onto itself.
                val dpSize = DimenUtils.dpToPx(48)
                val genericIcon = BitmapDrawableConverterHelper.scale(ContextCompat.getDrawable(this.view.context, R.drawable.launcher_shortcut_generic), dpSize, dpSize)
                icon = Utilities.createIconBitmap(genericIcon, this.view.context)

                icon = ShortcutMerge.merge(icon, bitmap)
            } else {
                icon = Utilities.createIconBitmap(background, this.view.context)
                if (bitmap != null) {
                    icon = ShortcutMerge.merge(icon, bitmap)
                }
            }

            startShortcutDrag(this.view, item, item.name, item.shortcutIntent, icon, iconView)
            return true
        }
    }

    /**
     * Long-press on an action button: merges the row icon with the action icon (badged when the
     * action icon is tinted) and drags directIntent under the action label.
     */
    private class ShortcutDragListener constructor(val group: ViewGroup, val view: AppSearchView, val s: String, val intent: Intent, val holder: AppRowHolder, val tint: Boolean, val iconView: ImageView, val item: DataItem, val directIntent: Intent) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val rowIcon = holder.icon
            val bitmap: Bitmap

            if (tint) {
                val extracted = rowIcon.drawable
                bitmap = ShortcutMerge.merge(Utilities.createIconBitmap(extracted, group.context), SearchUtils.createBadgedIcon(group.context, iconView.getDrawable()))
            } else {
                val extracted = rowIcon.drawable
                bitmap = ShortcutMerge.merge(Utilities.createIconBitmap(extracted, group.context), iconView.getDrawable())
            }

            startShortcutDrag(this.view, item, s, directIntent, bitmap, rowIcon)
            return true
        }
    }

    /**
     * Returns 0 for no match, otherwise Int.MAX_VALUE minus penalties, so higher is better; a
     * match must hit each query character in order at word starts, capital letters or runs after a
     * previous match. For "Google Maps" and "gm", 'g' matches the first character (penalty 0) and
     * 'm' starts a word (penalty 1), giving Int.MAX_VALUE - 1.
     */
    fun fuzzyMatchScore(term: CharSequence, query: String): Int {
        val matches = ArrayList<MatchState>()

        // First pass: a fresh state is fed each character, and every position where the first
        // query character can begin a match is recorded as a candidate, after which scanning
        // restarts with a new state.
        var matchState = MatchState()
        var titleIndex = 0
        var i = 0
        run {
            while (i < term.length) {
                val c = term[i]
                if (advanceMatch(matchState, query, c, titleIndex++ == 0)) {
                    matchState.titleIndex = titleIndex - 1
                    matches.add(matchState)
                    matchState = MatchState()
                }
                ++i
            }
        }

        // An empty query or term, or no possible start, ends here with 0.
        if (matches.size == 0) {
            return 0
        }

        //advance all
        var position = 0
        // Second pass: every unfinished candidate consumes only the characters after its own start
        // position.
        run {
            i = 0
            while (i < term.length) {
                val c = term[i]
                for (s in matches) {
                    if (s.queryIndex < query.length && s.titleIndex < position) {
                        advanceMatch(s, query, c, position == 0)
                    }
                }
                ++position
                ++i
            }
        }

        //filter matches that didn't finish
        val finished = ArrayList<MatchState>()
        // Only candidates that consumed the whole query count.
        for (state in matches) {
            if (state.queryIndex >= query.length) {
                finished.add(state)
            }
        }

        //find strongest
        var strongest: MatchState? = null
        // The highest remaining strength wins, meaning the fewest penalties.
        for (state in finished) {
            if (strongest == null) {
                strongest = state
                continue
            }
            if (strongest.matchStrength < state.matchStrength) {
                strongest = state
            }
        }


        return if (strongest == null) 0 else strongest.matchStrength
    }

    /**
     * Feeds one character to a candidate and returns true when it consumed the next query
     * character, updating the case and word-boundary state either way.
     */
    private fun advanceMatch(matchState: MatchState, query: String, c: Char, firstChar: Boolean): Boolean {
        if (matchState.queryIndex >= query.length) {
            return false
        }

        // Whitespace never matches but marks the next character as a word start.
        if (c.isWhitespace()) {
            matchState.nonUpperSinceLastUpper = true
            matchState.lastWasNotLetter = true
            matchState.lastWasUpper = 0
            return false
        }

        val notLowerCase = !Character.isLowerCase(c)
        val notLetter = !Character.isLetter(c)
        matchState.nonUpperSinceLastUpper = matchState.nonUpperSinceLastUpper || !Character.isUpperCase(c)

        val lastWasMatch = matchState.lastWasMatch
        // A start is the first character of the term, a capital after a non-capital, any
        // non-letter, or any character following a non-letter.
        val matchOnStart = firstChar || notLowerCase && matchState.nonUpperSinceLastUpper || notLetter || matchState.lastWasNotLetter
        // Allows a mid-run match after two or more consecutive capitals, e.g. inside an acronym.
        val matchOnNormalChar = matchState.lastWasUpper > 1 && matchState.nonUpperSinceLastUpper

        var match: Boolean
        if ((lastWasMatch || matchOnStart || matchOnNormalChar) && query[matchState.queryIndex].jamoMatches(Character.toLowerCase(c))) {
            // Penalty: 0 when continuing a run or at the term's first character, 1 at other
            // starts, 8 for the acronym case.
            matchState.matchStrength = matchState.matchStrength - if (lastWasMatch)
                0
            else
                if (matchOnStart)
                    if (firstChar) 0 else 1
                else
                    8
            matchState.lastWasMatch = true
            match = true
        } else {
            match = false
        }

        // Capital runs are tracked after the match test, so the test used the state left by the
        // previous character.
        if (Character.isUpperCase(c)) {
            matchState.lastWasUpper = matchState.lastWasUpper + 1
            matchState.nonUpperSinceLastUpper = false
        } else {
            matchState.lastWasUpper = 0
        }

        matchState.lastWasNotLetter = notLetter

        // Unreachable as a fresh match unless the run continues; otherwise the run ends here.
        if (!match) {
            if (matchState.lastWasMatch && query[matchState.queryIndex].jamoMatches(Character.toLowerCase(c))) {
                matchState.lastWasMatch = true
                match = true
            } else {
                matchState.lastWasMatch = false
            }
        }

        if (match) {
            matchState.queryIndex = matchState.queryIndex + 1
        }
        return match
    }

    companion object {

        /**
         * Converts a search result into a draggable launcher item, tags target with it and hands
         * target to the shared long-click listener, which begins the drag through the apps view.
         */
        @JvmStatic
        fun startShortcutDrag(view: AppSearchView, item: DataItem, s: String, intent: Intent, bitmap: Bitmap?, target: View) {

            // On N_MR1 and later, intents aimed at the DSPDispatcherActivity component are
            // resolved back to the real app shortcut through LauncherApps.
            val info = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1 && intent.component == DSPDispatcherActivity.dispatcherComponent) {
                val targetIntent = item.shortcutIntent
                val packageName = targetIntent.getStringExtra("packageName")
                val shortcutId = targetIntent.getStringExtra("id")
                // The user comes from the "userHandle" extra, or else from "userId" given as Long
                // or Int; any other type maps to id 0.
                var user = targetIntent.getParcelableExtra<UserHandle>("userHandle")
                if (user == null) {
                    val userId = targetIntent.extras?.get("userId")
                    user = UserProfileManager.getInstance(view.context).getItemById(
                            when (userId) {
                                is Long -> userId
                                is Int -> userId.toLong()
                                else -> 0L
                            }
                    ).handle
                }
                val launcherApps = view.context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

                val query = LauncherApps.ShortcutQuery()
                query.setPackage(packageName)
                query.setShortcutIds(listOf(shortcutId))
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC)

                // Exactly one result yields a DeepShortcutInfo; none or several yield null, which
                // shows the permission_denied toast below.
                val infos = launcherApps.getShortcuts(query, user) ?: listOf()
                if (infos.size == 1) DeepShortcutInfo(ShortcutData(infos.get(0))) else null
            } else {
                // Any other intent becomes an IntentItemInfo marked as coming from search.
                val info = IntentItemInfo(intent, s, null, bitmap, item.user)
                info.fromSearch = true
                info
            }

            if (info == null) {
                Toast.makeText(view.context, view.context.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
            } else {
                // The drag reads the item info from target's tag, and the second tag flag is set
                // for the drop handling that reads it.
                target.setTag(info)
                target.setTag(R.id.tag_drag_ignore_offsets, true)
                view.searchLongClickListener.onLongClick(target)
            }
        }

        /**
         * Replaces the result rows after the app grid with one row per item: old rows are
         * recycled, each new row gets an icon, up to the allowed actions, and click and long-click
         * handlers.
         */
        @JvmStatic
        fun fillAppGrid(view: AppSearchView, apps: List<DataItem>) {

            val grid = view.appGrid
            val shortcutsViewGroup = grid.getParent() as ViewGroup
            // When the app grid is empty, the first row here takes R.id.first instead of a grid
            // item.
            var first = grid.shortcutsAndWidgets.childCount == 0
            // Child 0 of the grid's parent is the grid itself; everything after it is a previous
            // result row.
            while (shortcutsViewGroup.childCount > 1) {
                val child = shortcutsViewGroup.getChildAt(1) as ViewGroup
                val tag = child.tag
                if (tag is AppRowHolder) {
                    // Cancelling the pending load stops a late image from landing in a row after
                    // it is reused.
                    view.picasso.cancelRequest(tag.icon)
                    tag.icon.setImageDrawable(null)
                    for (i in 0..tag.actionViews.size - 1) {
                        view.sesameActionRecycler.recycle(tag.actionViews[i])
                        tag.mainRow.removeView(tag.actionViews[i].group)
                        tag.searchGrid.removeView(tag.actionViews[i].group)
                    }
                    tag.actionViews.clear()
                    view.sesameRecycler.recycle(tag)
                }
                shortcutsViewGroup.removeView(child)
            }

            for (app in apps) {

                // This cached component icon is what ShortcutLongClickListener merges into the
                // dragged shortcut.
                val icon: Bitmap? = app.componentName?.let {
                    LauncherAppState.getInstance().settingsCache.getIntentIcon(AppItem.makeLaunchIntent(it), app.user)
                }

                var holder = view.sesameRecycler.obtain()
                if (holder == null) {
                    val context = view.context
                    val colors = view.searchColors
                    val inflater = LayoutInflater.from(context)
                    val v = inflater.inflate(R.layout.appsearch_list_item, shortcutsViewGroup, false) as LinearLayout
                    holder = AppRowHolder(v, colors)
                }

                holder.title.text = app.title
                val iconView = holder.icon

                val displayIcon: Bitmap? = app.componentName?.let {
                    LauncherAppState.getInstance().settingsCache.getIntentIcon(AppItem.makeLaunchIntent(it), app.user)
                }

                // Icon priority: a result URI loaded through Picasso, then a contact drawable,
                // then the cached app icon, then the search drawable, then the generic shortcut
                // drawable.
                if (app.uri != null) {
                    val wanted = BadgePrefs.DEFAULT.getLargestIconSize(view.context).size
                    val req = view.picasso.load(SesameIconRequestHandler.uri(app.uri)).resize(wanted, wanted).centerCrop()
                    // Contacts are cropped to a circle; a commonIcon=true query parameter adds the
                    // plate transform.
                    if ("contact" == app.type) req.transform(view.cropCircleTransform)
                    if ("true" == app.uri.getQueryParameter("commonIcon")) req.transform(view.plateTransform)

                    req.placeholder(R.drawable.launcher_shortcut_generic)
                    req.error(R.drawable.launcher_shortcut_generic)
                    req.into(iconView)
                } else if (app.type == "contact") {
                    // If the lookup key cannot be read, the contact's name is used as the key.
                    val lookupKey = try {
                        app.extras.getString("lookup")
                    } catch (e: Exception) {
                        app.name
                    }

                    val contactDrawable = ContactDrawable(iconView.resources)
                    contactDrawable.setContact(app.name, lookupKey)
                    contactDrawable.setScale(0.667f)
                    iconView.setImageDrawable(contactDrawable)
                } else if (displayIcon != null) {
                    iconView.setImageDrawable(BitmapIconDrawable(displayIcon))
                } else if (app.type == "search") {
                    iconView.setImageDrawable(BitmapDrawableConverterHelper.scale(ContextCompat.getDrawable(iconView.context, R.drawable.launcher_shortcut_search), DimenUtils.dpToPx(48), DimenUtils.dpToPx(48)))
                } else {
                    iconView.setImageResource(R.drawable.launcher_shortcut_generic)
                }

                // A missing or malformed "actions" value gives an empty array, so the row simply
                // shows no actions.
                val actions = if (app.extras.has("actions")) {
                    try {
                        app.extras.getJSONArray("actions")
                    } catch (e: Exception) {
                        JSONArray()
                    }
                } else {
                    JSONArray()
                }

                // Results of type "search" with more than three actions lay them out in
                // searchGrid; other rows put at most three 48 dp actions into mainRow.
                if (app.type == "search" && actions.length() > 3) {
                    // 5 columns when the count is one more than a multiple of 6, else 6: 7 actions
                    // use 5 columns, 8 use 6.
                    val cols = if (actions.length() % 6 == 1) 5 else 6
                    holder.searchGrid.columnCount = cols
                    holder.searchGrid.rowCount = 1
                    holder.searchGrid.visibility = View.VISIBLE
                    for (i in 0..actions.length() - 1) {
                        try {
                            val actionHolder = view.createActionItem(holder, app, actions.getJSONObject(i))
                            // Each action takes an equally weighted column.
                            val params = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1, 1f));
                            holder.actionViews.add(actionHolder)
                            holder.searchGrid.addView(actionHolder.group, params)
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                        }

                    }

                } else {

                    val length = Math.min(3, actions.length())
                    for (i in 0..length - 1) {
                        try {
                            val actionHolder = view.createActionItem(holder, app, actions.getJSONObject(i))
                            val width = DimenUtils.dpToPx(48)
                            val params = ViewGroup.LayoutParams(width, width);
                            holder.actionViews.add(actionHolder)
                            holder.mainRow.addView(actionHolder.group, params)
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                        }

                    }
                }


                // Listeners are set on every bind because pooled rows keep handlers from their
                // previous item.
                holder.mainRow.setOnClickListener(ShortcutClickListener(view, app))
                holder.mainRow.setOnLongClickListener(ShortcutLongClickListener(view, holder, icon, app))
                // Later rows reset their id to 0 since a pooled row may still carry R.id.first.
                if (first) {
                    holder.mainRow.id = R.id.first
                    first = false
                } else holder.mainRow.id = 0

                shortcutsViewGroup.addView(holder.itemView)

            }
            grid.endBinding()
        }
    }
}


/**
 * Orders apps by descending score from the map given to setMatchCounts, breaking ties with the
 * default-locale Collator on titles; with no map set, every score is 0 and the order is purely
 * alphabetical.
 */
class AppMatchComparator : Comparator<ItemDisplay> {
    private var matchCounts: ArrayMap<ItemDisplay, Int>? = null
    private val collator = Collator.getInstance()
    override fun compare(lhs: ItemDisplay, rhs: ItemDisplay): Int {
        return compareApps(lhs, rhs);
    }

    fun setMatchCounts(counts: ArrayMap<ItemDisplay, Int>?) {
        matchCounts = counts
    }

    fun compareApps(lhs: ItemDisplay, rhs: ItemDisplay): Int {
        val lhsLabel = getLabel(lhs)
        val rhsLabel = getLabel(rhs)

        val lhsMatch: Int = matchCounts?.get(lhs) ?: 0
        val rhsMatch: Int = matchCounts?.get(rhs) ?: 0

        // Higher scores sort first: scores of Int.MAX_VALUE - 1 and Int.MAX_VALUE - 8 return -1,
        // putting the first app ahead.
        return if (lhsMatch > rhsMatch) {
            -1
        } else if (rhsMatch > lhsMatch) {
            1
        } else collator.compare(lhsLabel, rhsLabel)
    }

    /**
     * A null item or title compares as the empty string.
     */
    private fun getLabel(appItem: ItemDisplay?): String {
        return appItem?.title?.toString() ?: ""
    }
}
