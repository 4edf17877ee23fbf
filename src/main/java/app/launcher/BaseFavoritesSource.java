package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.LauncherModel;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One launcher whose home screen can be imported: where its settings provider lives, and how its
 * favorites rows become this launcher's items. The base reads the AOSP favorites layout (the
 * columns and item types this launcher shares), so a source overrides only what differs.
 * {@link #SOURCES} is the list the import screen offers.
 */
public abstract class BaseFavoritesSource {

    /**
     * The sources the import screen lists, in this order; an entry stays listed only while its
     * launcher is installed and its provider readable.
     */
    public static final BaseFavoritesSource[] SOURCES = {
            new NexusLauncherSettings(),
            new OnePlusLauncherSettings(),
            new MotorolaHomescreenSettings(),
            new BlurHomeSettings(),
            new TrebuchetFavoritesSource(),
            new ContainerFavoritesSource(),
            new SamsungFavoritesSource(),
            new ActionLauncherSettings(),
            new AdwLauncherSettings(),
            new AdwLauncherOneSettings(),
            new AdwFreakLauncherSettings(),
            new AnddoesLauncherSettings(),
            new SoloFavoritesSource(),
    };

    private PackageInfo packageInfo;

    /**
     * Column indexes of the favorites cursor, set by {@link #prepareCursor}; null until then.
     */
    protected ColumnIndexes columns;

    /**
     * The package of the launcher this source reads.
     */
    public abstract String getPackageName();

    /**
     * Called with the installed package before anything is read, so a source can pick its URIs
     * by version.
     */
    public void setPackageInfo(final PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        checkVersion(packageInfo);
    }

    /**
     * Hook for sources whose provider layout changed between versions.
     */
    public void checkVersion(final PackageInfo packageInfo) {
    }

    /**
     * True when the favorites provider of the source is there to be queried.
     */
    public boolean isAvailable(final Context context) {
        final String authority = getFavoritesUri().getAuthority();
        return authority != null && context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    /**
     * Reading the other launcher's appwidgets.xml through su is only meaningful for AOSP-like
     * sources, whose widget ids are the system's.
     */
    public boolean supportsRootImport() {
        return true;
    }

    /**
     * "content://&lt;authority&gt;/", to which the table names are appended.
     */
    protected String getBaseUri() {
        return "content://" + getPackageName() + ".settings/";
    }

    protected Uri getFavoritesUri() {
        return Uri.parse(getBaseUri() + "favorites?notify=true");
    }

    protected Uri getWorkspaceScreensUri() {
        return Uri.parse(getBaseUri() + "workspaceScreens");
    }

    /**
     * The dock slot the source's all-apps button held, or -1 for none.
     */
    protected int getHotseatAllAppsIndex(final Context context) {
        return -1;
    }

    /**
     * True when the source's dock had an all-apps button, which the import then recreates.
     */
    public boolean hasHotseat() {
        return false;
    }

    /**
     * The desktop pages in rank order, or null when the source keeps no page table (the pages
     * then follow from the items' screens).
     */
    public List<ScreenInfo> readWorkspaceScreens(final ContentResolver cr) {
        if (isLegacyProvider()) {
            return null;
        }
        final Cursor c;
        try {
            c = cr.query(getWorkspaceScreensUri(), null, null, null, null);
        } catch (Exception e) {
            // Older launchers have no such table and throw rather than return null.
            return null;
        }
        if (c == null) {
            return null;
        }
        final List<ScreenInfo> screens = new ArrayList<>();
        try {
            final int id = c.getColumnIndex("_id");
            final int rank = c.getColumnIndex("screenRank");
            if (id < 0) {
                return null;
            }
            while (c.moveToNext()) {
                screens.add(new ScreenInfo(c.getLong(id), rank < 0 ? screens.size() : c.getInt(rank), false));
            }
        } finally {
            c.close();
        }
        Collections.sort(screens, (a, b) -> Integer.compare(a.rank, b.rank));
        return screens;
    }

    /**
     * All favorites rows of the source, ready for {@link #readItem}.
     */
    public Cursor queryItems(final ContentResolver cr) {
        return queryFavorites(cr);
    }

    public Cursor queryFavorites(final ContentResolver cr) {
        final Cursor c = cr.query(getFavoritesUri(), null, null, null, null);
        if (c != null) {
            prepareCursor(c);
        }
        return c;
    }

    /**
     * Looks up the column indexes once per cursor; columns the source lacks stay -1.
     */
    protected void prepareCursor(final Cursor c) {
        columns = new ColumnIndexes(c, getContainerColumn(), getContainerName());
    }

    /**
     * The column that says where a row sits: the container id, or a container type for sources
     * that keep the id itself in {@link #getContainerName()}'s column.
     */
    protected String getContainerColumn() {
        return "container";
    }

    /**
     * The column whose value places the row within its container: the desktop page, the dock
     * slot, or for some sources the parent folder's id.
     */
    protected String getContainerName() {
        return "screen";
    }

    /**
     * Old providers keep no workspaceScreens table; their pages follow from the items' screens.
     */
    public boolean isLegacyProvider() {
        return false;
    }

    /**
     * The item of the cursor's current row, or null for a row of an unknown type or with an
     * intent that does not parse. Dock items come back with their slot as rank on dock page 0.
     */
    public IconCache readItem(final Cursor c) {
        if (columns == null) {
            prepareCursor(c);
        }
        final ColumnIndexes n = columns;
        final int itemType = getInt(c, n.itemTypeCol, -1);
        final IconCache item;
        switch (itemType) {
            case 0:
            case 1:
                return loadShortcut(c, n);
            case 2: {
                final FolderInfo folder = new FolderInfo();
                folder.title = getString(c, n.titleCol);
                applyFolderFlags(folder, c, n);
                item = folder;
                break;
            }
            case 4: {
                final String provider = getString(c, n.providerCol);
                item = new LauncherAppWidgetInfo(getInt(c, n.appWidgetIdCol, -1),
                        provider == null ? null : ComponentName.unflattenFromString(provider));
                break;
            }
            default:
                return loadByItemType(itemType, c, n);
        }
        item.itemType = itemType;
        populateItem(item, c, n);
        return item;
    }

    /**
     * Rows of a type the AOSP layout does not know: null (skipped) unless the source maps the
     * type.
     */
    protected IconCache loadByItemType(final int itemType, final Cursor c, final ColumnIndexes n) {
        return null;
    }

    /**
     * An app or shortcut row: its intent, title and icon, placed by {@link #populateItem} and
     * mapped by {@link #fixIntent}. Null when the intent does not parse, or when the source's
     * mapping leaves no intent (an action with no counterpart here).
     */
    protected IconCache loadShortcut(final Cursor c, final ColumnIndexes n) {
        final IntentItemInfo shortcut = new IntentItemInfo();
        final String uri = getString(c, n.intentCol);
        if (uri == null) {
            return null;
        }
        try {
            shortcut.intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            ErrorLogger.reportError(e);
            return null;
        }
        // Source types other than app (0) are shortcuts here.
        shortcut.itemType = getInt(c, n.itemTypeCol, 1) == 0 ? 0 : 1;
        readIcon(shortcut, c, n);
        populateItem(shortcut, c, n);
        fixIntent(shortcut, c);
        return shortcut.intent == null ? null : shortcut;
    }

    /**
     * Id, container, page, cell and span of the row. Dock items come back with their slot as
     * rank on dock page 0.
     */
    protected void populateItem(final IconCache item, final Cursor c, final ColumnIndexes n) {
        item.id = getLong(c, n.idCol, -1);
        item.container = getLong(c, n.containerTypeCol, -100);
        item.screen = getLong(c, n.valueCol, 0);
        item.cellX = getInt(c, n.cellXCol, -1);
        item.cellY = getInt(c, n.cellYCol, -1);
        item.spanX = getInt(c, n.spanXCol, 1);
        item.spanY = getInt(c, n.spanYCol, 1);
        if (item.container == -101L) {
            // AOSP keeps the dock slot in screen; here the slot is the rank on dock page 0.
            item.rank = (int) item.screen;
            item.screen = 0;
        }
    }

    /**
     * Where a source turns its own actions into this launcher's, or clears the intent of an item
     * with no counterpart here (the item is then skipped). AOSP intents are kept as they are.
     */
    protected void fixIntent(final IntentItemInfo itemInfo, final Cursor c) {
    }

    /**
     * Hook for sources whose folder rows carry display flags.
     */
    protected void applyFolderFlags(final FolderInfo folderInfo, final Cursor c, final ColumnIndexes n) {
    }

    /**
     * The all-apps button for the dock when the source's dock had one, else null.
     */
    public IconCache getDefaultItem(final Context context) {
        final int index = getHotseatAllAppsIndex(context);
        if (!hasHotseat() || index < 0) {
            return null;
        }
        final IntentItemInfo drawer = new IntentItemInfo();
        drawer.intent = LauncherAction.APP_DRAWER.toIntent();
        drawer.title = context.getString(R.string.nova_action_app_drawer);
        drawer.itemType = 1;
        drawer.container = -101L;
        drawer.screen = 0;
        drawer.rank = index;
        drawer.cellX = index;
        drawer.cellY = 0;
        return drawer;
    }

    /**
     * iconType 1 is a stored bitmap, 0 a resource of iconPackage.
     */
    private void readIcon(final ShortcutItemInfo item, final Cursor c, final ColumnIndexes n) {
        item.title = getString(c, n.titleCol);
        final int iconType = getInt(c, n.iconTypeCol, 0);
        if (iconType == 1 && n.iconCol >= 0) {
            item.iconBitmap = LauncherModel.getIconFromCursor(c, n.iconCol, null);
            item.hasCustomBitmap = item.iconBitmap != null;
        } else {
            final String iconPackage = getString(c, n.iconPackageCol);
            final String iconResource = getString(c, n.iconResourceCol);
            if (iconPackage != null && iconResource != null) {
                final Intent.ShortcutIconResource res = new Intent.ShortcutIconResource();
                res.packageName = iconPackage;
                res.resourceName = iconResource;
                item.iconResource = res;
            }
        }
    }

    private static String getString(final Cursor c, final int index) {
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static int getInt(final Cursor c, final int index, final int fallback) {
        return index < 0 || c.isNull(index) ? fallback : c.getInt(index);
    }

    private static long getLong(final Cursor c, final int index, final long fallback) {
        return index < 0 || c.isNull(index) ? fallback : c.getLong(index);
    }

    /**
     * Where each column of a favorites cursor is, -1 for a column the source does not have.
     * Looked up once per cursor, since every row is read through them.
     */
    public static final class ColumnIndexes {
        public final int idCol;
        public final int titleCol;
        public final int intentCol;
        /**
         * The container, or the container type for sources that name it apart from its id.
         */
        public final int containerTypeCol;
        /**
         * The page, dock slot or parent id within the container.
         */
        public final int valueCol;
        public final int cellXCol;
        public final int cellYCol;
        public final int spanXCol;
        public final int spanYCol;
        public final int itemTypeCol;
        public final int appWidgetIdCol;
        public final int providerCol;
        public final int iconTypeCol;
        public final int iconPackageCol;
        public final int iconResourceCol;
        public final int iconCol;
        public final int flagsCol;

        public ColumnIndexes(final Cursor c, final String containerColumn, final String valueColumn) {
            idCol = c.getColumnIndex("_id");
            titleCol = c.getColumnIndex("title");
            intentCol = c.getColumnIndex("intent");
            containerTypeCol = c.getColumnIndex(containerColumn);
            valueCol = c.getColumnIndex(valueColumn);
            cellXCol = c.getColumnIndex("cellX");
            cellYCol = c.getColumnIndex("cellY");
            spanXCol = c.getColumnIndex("spanX");
            spanYCol = c.getColumnIndex("spanY");
            itemTypeCol = c.getColumnIndex("itemType");
            appWidgetIdCol = c.getColumnIndex("appWidgetId");
            providerCol = c.getColumnIndex("appWidgetProvider");
            iconTypeCol = c.getColumnIndex("iconType");
            iconPackageCol = c.getColumnIndex("iconPackage");
            iconResourceCol = c.getColumnIndex("iconResource");
            iconCol = c.getColumnIndex("icon");
            flagsCol = c.getColumnIndex("flags");
        }
    }

    /**
     * A desktop page of the source launcher: its id (the screen of its items) and its place
     * among the pages.
     */
    public static final class ScreenInfo {
        public final long screenId;
        public final int rank;
        /**
         * True once the page exists in this launcher's database.
         */
        public boolean stored;

        public ScreenInfo(final long screenId, final int rank, final boolean stored) {
            this.screenId = screenId;
            this.rank = rank;
            this.stored = stored;
        }
    }
}
