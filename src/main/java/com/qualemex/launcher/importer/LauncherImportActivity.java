/*
 * Lets the user choose another installed launcher and copy its desktop, dock, folders and widgets
 * into this one. onCreate lists each entry of BaseFavoritesSource.SOURCES whose package is
 * installed and that reports itself available. Picking one reads that source's screens and items,
 * shows a summary with an optional root switch, and on confirmation hands the collected lists to
 * ImportTask. ImportTask works in the background: it clears the current items and widget hosts,
 * writes the screens and items to the favorites provider, derives grid sizes from them, stores
 * settings and reloads the workspace. With root, loadRootWidgetBindings and parseAppWidgets
 * recover widget providers from the system widget file.
 */
package com.qualemex.launcher.importer;

import com.qualemex.launcher.R;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.launcher3.LauncherModel;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.NovaShortcutHandler;
import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.launcher.BuildVersionFlags;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.launcher.ErrorLogger;
import app.launcher.FolderInfo;
import app.launcher.GroupContract;
import app.launcher.IconCache;
import app.launcher.BaseFavoritesSource;
import app.launcher.IntentLogger;
import app.launcher.LauncherAppState;
import app.launcher.LauncherAppWidgetInfo;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import app.launcher.NexusLauncherSettings;
import app.launcher.NovaWidgetRegistry;
import app.launcher.RootManager;
import app.launcher.BaseFavoritesSource.ScreenInfo;
import app.launcher.SearchBarStyle;
import app.launcher.ShapeStyle;
import app.launcher.SourceList;
import app.launcher.ItemValues;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherImportActivity extends PoisonActionBarActivity
{
    /**
     * The source-list dialog. Its dismiss listener finishes the activity, so onPositive removes
     * that listener before dismissing it.
     */
    MaterialDialog importDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final List<SourceList.Entry> entries = new ArrayList<SourceList.Entry>();
        PackageManager pm = getPackageManager();

        for(int i=0; i< BaseFavoritesSource.SOURCES.length; i++)
        {
            final BaseFavoritesSource src = BaseFavoritesSource.SOURCES[i];
            final String pn = src.getPackageName();
            try
            {
                // A package that is not installed throws NameNotFoundException, and its source is
                // skipped without notice.
                PackageInfo pi = pm.getPackageInfo(pn, 0);
                ApplicationInfo app = pi.applicationInfo;
                // The loaded icon is discarded; only the label is kept.
                app.loadIcon(pm);
                CharSequence label = app.loadLabel(pm);
                
                // The package info is stored on the shared source object before isAvailable is
                // asked, so later calls on that source can use it.
                src.setPackageInfo(pi);
                // Each entry keeps its index into SOURCES, so a picked row maps back to the right
                // source even after unavailable sources were skipped.
                if(src.isAvailable(LauncherImportActivity.this))
                entries.add(new SourceList.Entry(i, label.toString()));
            } catch(PackageManager.NameNotFoundException e) {
            }
        }
        CharSequence[] items = new CharSequence[entries.size()];
        for(int i=0; i<entries.size(); i++)
        {
            items[i] = entries.get(i).label;
        }


        // A picked row runs this callback, which reads the chosen source's data before showing the
        // detail dialog.
        final MaterialDialog.ListCallback cb = new MaterialDialog.ListCallback()
        {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
            {
                // Counts dock items per screen value; its size, the number of distinct dock pages,
                // goes into the summary.
                SparseIntArray folderCheckMap = new SparseIntArray();

                // which is a position in entries, not in SOURCES, so it is mapped through the
                // stored index.
                final BaseFavoritesSource source = BaseFavoritesSource.SOURCES[entries.get(which).index];
                Cursor cursor;

                final List<IconCache> items = new ArrayList<IconCache>();
                int nFolders = 0;

                                    ContentResolver cr = getContentResolver();
                                    final List<ScreenInfo> screenInfos = source.readWorkspaceScreens(getContentResolver());
                    List<ScreenInfo> screenInfosFinal;
                                    // False for both a null and an empty list; either way screens
                                    // are then derived from the desktop items.
                                    boolean hasScreenInfos = screenInfos != null && screenInfos.size() > 0;

                // A null list becomes an empty list that the loop below can fill; a non-null list
                // is used and later edited as it is.
                if(screenInfos != null)
                    screenInfosFinal = screenInfos;
                else
                    screenInfosFinal = new ArrayList<ScreenInfo>();
                // A failed query is reported and shown in the summary, and the import is not offered.
                Throwable queryErr = null;
                try
                {
                                        cursor = source.queryItems(cr);
                } catch(Exception e)
                {
                    ErrorLogger.reportError(e);
                    cursor = null;
                    queryErr = e;
                }


                if(cursor != null)
                {
                    while(cursor.moveToNext())
                    {
                        // Rows the source cannot turn into an item come back as null and are
                        // skipped without being counted.
                        IconCache i = source.readItem(cursor);
                        if(i != null)
                        {
                            items.add(i);
                            if(i.container == -100L)
                            {
                                // Without stored screens, create one for every desktop screen an item is on
                                if(!hasScreenInfos)
                                {
                                    boolean found = false;
                                    for(ScreenInfo si : screenInfosFinal)
                                    {
                                        if(si.screenId == i.screen)
                                        {
                                            found = true;
                                            break;
                                        }
                                    }
                                    // The insert index is clamped to the list size. Screen 3 with
                                    // two entries so far is appended at index 2, while screen 0
                                    // goes to the front.
                                    if(!found)
                                        screenInfosFinal.add(Math.min((int) i.screen, screenInfosFinal.size()), new ScreenInfo(i.screen, (int) i.screen, false));
                                }
                            } else if(i.container == -101L)
                                folderCheckMap.put((int)i.screen, folderCheckMap.get((int) i.screen)+1);
                            // Folders are counted wherever they sit, on the desktop, in the dock
                            // or elsewhere.
                            if(i instanceof FolderInfo)
                                nFolders++;
                        }
                    }
                    // Closed only on the success path; a null cursor from a failed query needs no
                    // closing.
                    cursor.close();
                }
                LayoutInflater inflater = LayoutInflater.from(LauncherImportActivity.this);
                View detail = inflater.inflate(R.layout.fragment_launcherimporter_detail, null);
                // Copied into a final local so the button state set after show can read it.
                final Throwable err = queryErr;
                if(err != null)
                {
                    TextView tv = (TextView) detail.findViewById(R.id.textViewImportSummary);
                    // A SecurityException gets its own message; any other query failure gets the
                    // generic one.
                    if(err instanceof SecurityException)
                    {
                        tv.setText(Html.fromHtml("<font color='#FF0000'>Security error trying to read settings from this launcher.</font> This may be caused either by installation order of the two apps, or if the other launcher has been updated to no longer allow Nova to import settings. You may try uninstalling and reinstalling Nova Launcher."));
                    } else
                    {
                        tv.setText(Html.fromHtml("<font color='#FF0000'>Unknown error trying to import from this launcher. This may be caused by the launcher updating to no longer allow Nova Launcher to read settings.</font>"));
                    }
                } else
                {
                    TextView tv = (TextView) detail.findViewById(R.id.textViewImportSummary);
                    // The four values are item count, screen count, folder count and dock page
                    // count, in that order; the screen count includes screens derived from items.
                    tv.setText(getString(R.string.import_launcher_summary, items.size(), screenInfosFinal.size(), nFolders, folderCheckMap.size()));
                }


                // The root switch is shown and switched on only when the source allows a root
                // import and an su binary is found; otherwise it is hidden and off.
                final boolean hasSU = source.supportsRootImport() && RootManager.hasSuBinary();
                final TintableSwitchCompat rootCheckBox = (TintableSwitchCompat) detail.findViewById(R.id.checkBoxRoot);
                rootCheckBox.setVisibility(hasSU ? View.VISIBLE : View.GONE);
                rootCheckBox.setChecked(hasSU);
                detail.findViewById(R.id.textViewRootSummary).setVisibility(hasSU ? View.VISIBLE : View.GONE);

                // autoDismiss is off so the dialog stays open after Import and serves as the
                // progress dialog, and Cancel closes it by hand. Import is enabled only when the
                // query did not fail.
                new MaterialDialog.Builder(LauncherImportActivity.this)
                .title(entries.get(which).label)
                .customView(detail, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.preference_import)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // Removing the listener first keeps the source list's dismissal from
                        // finishing the activity while the import runs.
                        importDialog.setOnDismissListener(null);
                        importDialog.dismiss();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // With both buttons disabled and cancelling blocked, this dialog closes
                        // only when ImportTask dismisses it; the listener set next then finishes
                        // the activity.
                        dialog.getActionButton(DialogAction.NEGATIVE).setEnabled(false);
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                LauncherImportActivity.this.finish();
                            }
                        });

                        // The screen and item lists go over by reference; the task removes
                        // duplicate screens from screenInfosFinal in place.
                        new ImportTask(dialog, LauncherImportActivity.this, source, screenInfosFinal, items, rootCheckBox.isChecked()).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        // Only the detail dialog closes; the source list stays open for another
                        // choice.
                        dialog.dismiss();
                    }
                })
                .show().getActionButton(DialogAction.POSITIVE).setEnabled(err == null);
            }
        };

        // The adapter over entries shows each entry through its toString; cb maps the picked
        // position back to entries.
        importDialog = new MaterialDialog.Builder(LauncherImportActivity.this)
        .title("Import from")
        .items(items)
        .adapter(new ArrayAdapter<SourceList.Entry>(this, android.R.layout.simple_list_item_activated_1, android.R.id.text1, entries), cb)
        .negativeText(R.string.cancel)
        .dismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Closing the list without a choice, for example by cancelling, ends the activity.
                LauncherImportActivity.this.finish();
            }
        })
        .build();
        importDialog.show();
    }


    // Reads the system appwidgets.xml through su to map appWidgetIds to their providers
    private static SparseArray<ComponentName> loadRootWidgetBindings()
    {
        final Process proc;
        try
        {
            // Returns null when su cannot be started; the caller then imports widgets without root
            // bindings.
            proc = Runtime.getRuntime().exec("su");
        } catch(IOException e)
        {
            return null;
        }
        // done and lock link this thread with the watchdog below: done records that the command
        // was sent, and lock lets the watchdog be woken early.
        final AtomicBoolean done = new AtomicBoolean(false);
        final Object lock = new Object();

        // Kill the su process if the command could not be sent in time
        new Thread()
        {
            @Override
            public void run()
            {
                synchronized(lock)
                {
                    try
                    {
                        // Waits up to 11 seconds or until notified; an interrupt is ignored and
                        // simply ends the wait.
                        lock.wait(11000L);
                    } catch(Exception e)
                    {
                    }
                    // The process is destroyed only if the command was not sent and exitValue
                    // throws, which means the process is still running.
                    if(!done.get())
                    {
                        IntentLogger.verbose("Nova", "Timed out setting up RewtHelper");
                        try
                        {
                            proc.exitValue();
                        }
                        catch(IllegalThreadStateException e)
                        {
                            proc.destroy();
                        }
                    }
                }
            }
        }.start();
        final InputStream inputStream;
        try
        {
            final DataOutputStream dos = new DataOutputStream(proc.getOutputStream());
            inputStream = proc.getInputStream();
            // From Jelly Bean on the file is read from the user-0 directory, before that from the
            // system directory. exec replaces the shell with cat, so the output ends where the
            // file ends.
            if(BuildVersionFlags.isJellyBean)
                dos.writeBytes("exec cat /data/system/users/0/appwidgets.xml\n");
            else
                dos.writeBytes("exec cat /data/system/appwidgets.xml\n");
            dos.flush();
            // Set only after the flush succeeds. If writing throws, null is returned without
            // notifying, and the watchdog destroys the process after its timeout.
            done.set(true);
        } catch(Exception e)
        {
            return null;
        }
        synchronized(lock)
        {
            // Wakes the watchdog if it is waiting; either way it finds done set and leaves the
            // process alone.
            lock.notify();
        }
        // Reads the cat output to its end; parseAppWidgets never returns null, so the loop is safe
        // even when nothing was parsed.
        SparseArray<ComponentName> map = parseAppWidgets(inputStream);
        for(int i=0; i<map.size(); i++)
        {
            IntentLogger.verbose("Nova", "AppWidgetId "+ map.keyAt(i) + " " + map.valueAt(i));
        }
        return map;
    }

    /**
     * Reads two kinds of tags in one pass. p tags build a table from package index to provider,
     * and g tags map a widget id to an entry of that table. A g tag whose p index is not in the
     * table yet is dropped.
     */
    private static SparseArray<ComponentName> parseAppWidgets(final InputStream in)
    {
        SparseArray<ComponentName> widgets = new SparseArray<>();
        try
        {
            final XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            final SparseArray<ComponentName> packages = new SparseArray<ComponentName>();

            // The index given to a p tag that has no tag attribute is its position among p tags,
            // with incomplete ones counted.
            int nextPackageId = 0;
            int eventType;
            do
            {
                eventType = p.next();
                if(eventType != XmlPullParser.START_TAG)
                    continue;
                final String name = p.getName();
                if("p".equals(name))
                {
                    final String pkg = p.getAttributeValue(null, "pkg");
                    final String cl = p.getAttributeValue(null, "cl");
                    final String idStr = p.getAttributeValue(null, "tag");
                    // An incomplete p tag still advances the index, so later untagged tags keep
                    // their positions.
                    if(TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cl))
                    {
                        nextPackageId++;
                        continue;
                    }
                    int id;
                    try
                    {
                        // Example: tag "1a" gives id 26, while an untagged third p tag gets id 2.
                        if(idStr != null)
                            id = Integer.parseInt(idStr, 16);
                        else
                            id = nextPackageId;
                    }
                    catch(NumberFormatException e)
                    {
                        // A tag value that is not valid hex skips this p tag without advancing
                        // nextPackageId.
                        continue;
                    }
                    ComponentName cn = new ComponentName(pkg, cl);
                    packages.put(id, cn);
                    nextPackageId++;
                    continue;
                } else if("h".equals(name) || "b".equals(name))
                {
                    // h and b tags carry nothing this map needs and are passed over.
                    continue;
                } else if("g".equals(name))
                {
                    // A g tag without an id makes parseInt throw, which ends the whole parse
                    // through the catches below.
                    final int id = Integer.parseInt(p.getAttributeValue(null, "id"), 16);
                    final String item = p.getAttributeValue(null, "p");
                    if(item != null)
                    {
                        final int pkgId = Integer.parseInt(item, 16);
                        ComponentName componentName = packages.get(pkgId);
                        if(componentName != null)
                        {
                            widgets.put(id, componentName);
                        }
                    }
                }
            }
            while(eventType != XmlPullParser.END_DOCUMENT);

        } catch(NullPointerException e)
        {
            // Each failure is logged, and the widgets mapped before it are still returned.
            IntentLogger.warn("Nova.Import", "failed parsing " + e);
        } catch(NumberFormatException e)
        {
            IntentLogger.warn("Nova.Import", "failed parsing " + e);
        } catch(XmlPullParserException e)
        {
            IntentLogger.warn("Nova.Import", "failed parsing " + e);
        } catch(IOException e)
        {
            IntentLogger.warn("Nova.Import", "failed parsing " + e);
        } catch(IndexOutOfBoundsException e)
        {
            IntentLogger.warn("Nova.Import", "failed parsing " + e);
        }
        return widgets;
    }

    /**
     * Holds the data chosen in the dialogs and runs the import off the main thread; onPostExecute
     * then dismisses the progress dialog.
     */
    static class ImportTask extends AsyncTask<Void, Void, Void>
    {
        private Context context;
        private BaseFavoritesSource source;
        /**
         * Holds screens, not favorites, and loses its duplicate screens in place during the
         * import.
         */
        private List<ScreenInfo> items;
        private List<IconCache> favorites;
        private MaterialDialog dialog;
        private boolean rootHelper;

        @Override
        protected Void doInBackground(Void... params)
        {
            return performImport(params);
        }

        @Override
        public void onPostExecute(Void v)
        {
            // Dismissing fires the dialog's dismiss listener, which finishes the import activity.
            dismissDialog(v);
        }

        ImportTask(MaterialDialog dialog, Context context, BaseFavoritesSource source, List<ScreenInfo> screenInfos, List<IconCache> favorites, boolean rootHelper)
        {
            // Stores the application context, which the provider, preference and startActivity
            // calls below use.
            this.context = context.getApplicationContext();
            this.source = source;
            this.items = screenInfos;
            this.favorites = favorites;
            this.dialog = dialog;
            this.rootHelper = rootHelper;
        }

        public void dismissDialog(Void v)
        {
            try
            {
                // Any exception from dismiss is swallowed, so a dialog whose window is gone does
                // not crash the task.
                dialog.dismiss();
            } catch(Exception e)
            {
            }
        }

        protected Void performImport(final Void... params)
        {
            // Closes the running launcher activity, if any, before its data is cleared.
            NovaLauncher l = NovaLauncher.getInstance();
            if(l != null)
                l.finish();

            // 1024 is the host id passed to the constructor and the instance is discarded;
            // deleteAllHosts then removes every widget host of this package.
            new AppWidgetHost(context, 1024);
            AppWidgetHost.deleteAllHosts();
            LauncherModel.deleteAllItems(context);
            ScreenInfo firstScreen = null;


            Set<Long> screenIds = new HashSet<Long>(items.size());

            // remove duplicate screens and find the lowest ranked one
            for(Iterator<ScreenInfo> i = items.iterator(); i.hasNext(); )
            {
                ScreenInfo si = i.next();
                // A repeated id is removed but still takes part in the rank check below. Example:
                // ranks 2, 0, 1 leave firstScreen as the rank-0 screen.
                if(screenIds.contains(si.screenId)) i.remove();
                if(firstScreen == null)
                    firstScreen = si;
                if(si.rank < firstScreen.rank)
                    firstScreen = si;
                screenIds.add(si.screenId);
            }
            LauncherAppState.getInstance().getModel();
            // Writes the deduplicated screens before any item rows are inserted.
            LauncherModel.updateWorkspaceScreens(context, items, false);

            SparseArray<ComponentName> rootWidgetBinding = null;
            if(rootHelper)
                rootWidgetBinding = LauncherImportActivity.loadRootWidgetBindings();

            // Let the root helper rebind the imported widgets
            if(rootWidgetBinding != null && rootWidgetBinding.size() > 0)
            {
                // Turns on root rebinding only when at least one widget binding was recovered.
                BadgePrefs.DEFAULT.prefs.edit().putBoolean("root_helper", true).putBoolean("root_rebind_widgets", true).apply();
            }

            ContentResolver cr = context.getContentResolver();
            // Starting grid sizes. Items can only raise them, desktop rows and columns up to 16,
            // dock columns up to 7 and dock pages up to 5.
            int rows = 4;
            int cols = 4;
            int dockCols = 5;
            int dockPages = 1;

            for(IconCache i : favorites)
            {
                if(i.container == -100L)
                {
                    // Desktop items with a negative cell are not inserted at all.
                    if(i.cellX < 0 || i.cellY < 0)
                        continue;
                    // Example: cellX 3 with spanX 2 needs 5 columns. A span of 0 or less counts as
                    // 1, so cellX 3 then needs 4.
                    int newCols = (int) (i.cellX + Math.max(1, i.spanX));
                    rows = Math.min(Math.max(rows, (int) (i.cellY + Math.max(1, i.spanY))), 16);
                    cols = Math.min(Math.max(cols, newCols), 16);
                } else if(i.container == -101L)
                {
                    // Example: a dock item on screen 2 needs 3 pages, and rank 6 needs 7 columns.
                    dockPages = Math.min((int) Math.max(dockPages, i.screen + 1), 5);
                    dockCols = Math.min(Math.max(dockCols, i.rank + 1), 7);
                    // The dock places an item by its cellX; the sources keep the place in rank.
                    i.cellX = i.rank;
                }

                if(i instanceof LauncherAppWidgetInfo)
                {
                    LauncherAppWidgetInfo w = (LauncherAppWidgetInfo) i;
                    // A provider read from the source is kept; only a missing one is filled from
                    // the root map, looked up by the old widget id.
                    if(rootWidgetBinding != null && w.provider == null)
                        w.provider = rootWidgetBinding.get(w.appWidgetId);
                    // The old widget id is needed only for that lookup and is set to -1 before the
                    // row is written.
                    w.appWidgetId = -1;
                }
                ItemValues values = new ItemValues(context);
                // The source item's own id becomes the row id, so ids read from the other launcher
                // are kept.
                values.put("_id", i.id);
                i.addToContentValues(values);
                cr.insert(GroupContract.Favorites.CONTENT_URI, values.build());
            }
            // The source's extra default item gets a new id from the provider, which prepare
            // readies first.
            IconCache dock = source.getDefaultItem(context);
            LauncherAppState.getLauncherProviderRef().prepare();
            if(dock != null)
            {
                ItemValues values = new ItemValues(context);
                values.put("_id", LauncherAppState.getLauncherProviderRef().nextId());
                dock.addToContentValues(values);
                cr.insert(GroupContract.Favorites.CONTENT_URI, values.build());
            }
            // Grid sizes are written together with any source-specific settings in one apply
            // below.
            SharedPreferences.Editor editor = BadgePrefs.DEFAULT.prefs.edit();
            editor.putInt("desktop_grid_cols", cols);
            editor.putInt("desktop_grid_rows", rows);
            editor.putInt("dock_pages_count", dockPages);
            editor.putInt("dock_grid_cols", dockCols);

            // For this source type only: a full-width search widget on the lowest-ranked screen,
            // plus a fixed set of search-bar, drawer and dock settings.
            if(source instanceof NexusLauncherSettings)
            {
                // Search widget across the top of the first screen
                if(firstScreen != null)
                {
                    LauncherAppWidgetInfo qsb = new LauncherAppWidgetInfo(-100, NovaWidgetRegistry.getQuickSearchInfo().getComponent());
                    qsb.screen = firstScreen.screenId;
                    qsb.container = -100L;
                    qsb.cellX = 0;
                    qsb.cellY = 0;
                    // Spans the computed desktop column count, so the widget fills the first row.
                    qsb.spanX = cols;
                    qsb.spanY = 1;
                    ItemValues values = new ItemValues(context);
                    values.put("_id", LauncherAppState.getLauncherProviderRef().nextId());
                    qsb.addToContentValues(values);
                    cr.insert(GroupContract.Favorites.CONTENT_URI, values.build());
                }
                editor.putString(LauncherPrefs.getInstance().qsbStyle.getKey(), SearchBarStyle.letterColorStyle.describe());
                editor.putBoolean(LauncherPrefs.getInstance().drawerSettings.drawerOption.getKey(), false);
                editor.putBoolean(LauncherPrefs.getInstance().drawerSettings.drawerPersistentSearch.getKey(), true);
                editor.putBoolean(LauncherPrefs.getInstance().dockSetting.getKey(), true);
                editor.putString("desktop_scroll_indicator", BadgePrefs.SettingsTypes.ScrollIndicator.LINE.name());
                editor.putString("dock_shape", ShapeStyle.Shape.RECT.name());
                editor.putInt("dock_color", 0xFFF1F1F1);
                editor.putInt("dock_alpha", 43);
                editor.putBoolean("dock_background_draw_behind_navbar", true);
                editor.putBoolean("dock_canChangeColor", true);
                editor.putBoolean("dock_canChangeFillMode", false);
                editor.putBoolean("drawer_persistent_search", true);
                editor.putInt("desktop_default_page", 0);
                editor.putBoolean("dock_styled", true);
            }
            // Applied before the preferences are re-read by init below.
            editor.apply();
            
            // Closes any launcher activity created since the import began, before the grid and
            // settings are reloaded.
            l = NovaLauncher.getInstance();
            if(l != null)
                l.finish();
            
            LauncherAppState.getInstance().clearDynamicGrid();
            // Reloads the cached settings from the preferences just written.
            BadgePrefs.DEFAULT.init(context, BadgePrefs.DEFAULT.prefs);
            LauncherAppState.reloadWorkspace();

            // Starts the shortcut handler component with this action. TASK_ON_HOME makes leaving
            // that task return to home, and a failure to start is only reported.
            Intent nova2 = new Intent("ACTION_FINISH");
            nova2.setComponent(NovaShortcutHandler.component);
            nova2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            try
            {
                context.startActivity(nova2);
            }
             catch(Exception e)
            {
                ErrorLogger.reportError(e);
            }
            return null;
        }
    }
}
