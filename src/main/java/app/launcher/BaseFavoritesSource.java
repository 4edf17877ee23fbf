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
    };

    private PackageInfo packageInfo;

    // Column indexes of the favorites cursor, -1 for a column the source does not have
    private int idIndex = -1;
    private int titleIndex = -1;
    private int intentIndex = -1;
    private int containerIndex = -1;
    private int screenIndex = -1;
    private int cellXIndex = -1;
    private int cellYIndex = -1;
    private int spanXIndex = -1;
    private int spanYIndex = -1;
    private int itemTypeIndex = -1;
    private int appWidgetIdIndex = -1;
    private int appWidgetProviderIndex = -1;
    private int iconTypeIndex = -1;
    private int iconPackageIndex = -1;
    private int iconResourceIndex = -1;
    private int iconIndex = -1;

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
        idIndex = c.getColumnIndex("_id");
        titleIndex = c.getColumnIndex("title");
        intentIndex = c.getColumnIndex("intent");
        containerIndex = c.getColumnIndex("container");
        screenIndex = c.getColumnIndex("screen");
        cellXIndex = c.getColumnIndex("cellX");
        cellYIndex = c.getColumnIndex("cellY");
        spanXIndex = c.getColumnIndex("spanX");
        spanYIndex = c.getColumnIndex("spanY");
        itemTypeIndex = c.getColumnIndex("itemType");
        appWidgetIdIndex = c.getColumnIndex("appWidgetId");
        appWidgetProviderIndex = c.getColumnIndex("appWidgetProvider");
        iconTypeIndex = c.getColumnIndex("iconType");
        iconPackageIndex = c.getColumnIndex("iconPackage");
        iconResourceIndex = c.getColumnIndex("iconResource");
        iconIndex = c.getColumnIndex("icon");
    }

    /**
     * The item of the cursor's current row, or null for a row of an unknown type or with an
     * intent that does not parse. Dock items come back with their slot as rank on dock page 0.
     */
    public IconCache readItem(final Cursor c) {
        final int itemType = getInt(c, itemTypeIndex, -1);
        final IconCache item;
        switch (itemType) {
            case 0:
            case 1: {
                final IntentItemInfo shortcut = new IntentItemInfo();
                final String uri = getString(c, intentIndex);
                if (uri == null) {
                    return null;
                }
                try {
                    shortcut.intent = Intent.parseUri(uri, 0);
                } catch (URISyntaxException e) {
                    ErrorLogger.reportError(e);
                    return null;
                }
                readIcon(shortcut, c);
                item = shortcut;
                break;
            }
            case 2: {
                final FolderInfo folder = new FolderInfo();
                folder.title = getString(c, titleIndex);
                item = folder;
                break;
            }
            case 4: {
                final String provider = getString(c, appWidgetProviderIndex);
                item = new LauncherAppWidgetInfo(getInt(c, appWidgetIdIndex, -1),
                        provider == null ? null : ComponentName.unflattenFromString(provider));
                break;
            }
            default:
                return null;
        }
        item.itemType = itemType;
        item.id = getLong(c, idIndex, -1);
        item.container = getLong(c, containerIndex, -100);
        item.screen = getLong(c, screenIndex, 0);
        item.cellX = getInt(c, cellXIndex, -1);
        item.cellY = getInt(c, cellYIndex, -1);
        item.spanX = getInt(c, spanXIndex, 1);
        item.spanY = getInt(c, spanYIndex, 1);
        if (item.container == -101L) {
            // AOSP keeps the dock slot in screen; here the slot is the rank on dock page 0.
            item.rank = (int) item.screen;
            item.screen = 0;
        }
        return item;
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
    private void readIcon(final ShortcutItemInfo item, final Cursor c) {
        item.title = getString(c, titleIndex);
        final int iconType = getInt(c, iconTypeIndex, 0);
        if (iconType == 1 && iconIndex >= 0) {
            item.iconBitmap = LauncherModel.eN(c, iconIndex, null);
            item.hasCustomBitmap = item.iconBitmap != null;
        } else {
            final String iconPackage = getString(c, iconPackageIndex);
            final String iconResource = getString(c, iconResourceIndex);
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
