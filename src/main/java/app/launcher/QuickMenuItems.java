/*
 * Defines the actions an item's popup menu can offer, such as resize, edit, remove, uninstall,
 * info, widget padding, layering and PNG export. Each action is a QuickMenuAction whose
 * isAvailable checks the item, its view and preferences to decide whether to show the action, and
 * whose apply hands the work to the launcher activity, workspace or system. The actions are
 * collected once in a static list whose order is the menu order, and getActions exposes it
 * read-only. Most apply methods act on the view's tag or state, not only on the item argument.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Folder;
import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickMenuItems
{

    /**
     * Resizes a widget in place on its cell layout.
     */
    public static final QuickMenuAction resize = new QuickMenuAction(R.string.quickmenu_resize, R.drawable.ic_qm_circle_resize)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            // Items in container -151 never get this action; PaddingAction excludes the same
            // container.
            if (item.container == -151L) {
                return false;
            }
            if (!(view instanceof PositionProvider)) {
                return false;
            }
            if (!(item instanceof LauncherAppWidgetInfo)) {
                return false;
            }
            // Widgets that report no resize mode, and any widget in container -101, can still be
            // resized unless the preference says to honour the widget's resize mode.
            if ((WidgetUtils.getResizeMode(view) == 0) || (item.container == -101L))
            {
                if (BadgePrefs.DEFAULT.respectWidgetResizeMode) {
                    return false;
                }
                return true;
            }
            return true;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            // Expects the view's grandparent to be the CellLayout holding it, with the view's
            // direct parent in between.
            launcher.getWidgetResizer().startResize(item, (PositionProvider) view, (CellLayout) view.getParent().getParent());
        }
    };
    /**
     * Edits a shortcut, or opens the custom widget editor for a desktop widget.
     */
    public static final QuickMenuAction edit = new QuickMenuAction(R.string.quickmenu_edit, R.drawable.ic_qm_circle_edit)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            if ((item instanceof ShortcutItemInfo)) {
                return true;
            }
            if (((item instanceof LauncherAppWidgetInfo)) && (((LauncherAppWidgetInfo) item).isDesktop())) {
                return true;
            }
            return false;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            // The passed item and folder are replaced by the view's own tag and enclosing folder.
            item = (IconCache) view.getTag();
            folder = NovaLauncher.findParentFolder(view);
            if ((folder != null) && (folder.isProxy()))
            {
                // Items shown in such a folder stand for other items; edit the real one
                ItemDisplay resolvedItem = launcher.getModel().findItem((IntentItemInfo) view.getTag());
                // If the proxied item can't be found, the view's own tag is edited instead.
                if (resolvedItem != null) {
                    item = (IconCache) resolvedItem;
                }
            }
            if (((item instanceof LauncherAppWidgetInfo)) && (((LauncherAppWidgetInfo) item).isDesktop())) {
                launcher.editCustomWidget();
            } else {
                launcher.editShortcut(view, (ShortcutItemInfo) item, 0);
            }
        }
    };
    /**
     * Offers removal for shortcuts unless a folder restricts removal and the item is pinned, for
     * folders that are not themselves a folder item, and for widgets that already have an id and
     * container.
     */
    public static final QuickMenuAction remove = new QuickMenuAction(R.string.quickmenu_remove, R.drawable.ic_qm_circle_remove)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            Folder folder = NovaLauncher.findParentFolder(view);
            if (((item instanceof IntentItemInfo)) && ((folder == null) || (!folder.restrictsRemoval()) ||
                    (!((IntentItemInfo) item).isPinned()))) {
                return true;
            }
            if (((item instanceof FolderInfo)) && (!(item instanceof FolderItem))) {
                return true;
            }
            if (((item instanceof LauncherAppWidgetInfo)) && (item.id != 0L) && (item.container != 0L)) {
                return true;
            }
            return false;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            // Removes whatever item the view is tagged with, not the item argument.
            launcher.removeItemFromLauncher((IconCache) view.getTag(), view, true);
        }
    };
    /**
     * Offers uninstall only for apps from other packages that are installed and not system apps.
     */
    public static final QuickMenuAction uninstall = new QuickMenuAction(R.string.delete_target_uninstall_label, R.drawable.ic_qm_circle_uninstall)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            boolean available = false;
            if (item instanceof IntentItemInfo) {
                ComponentName component = ((IntentItemInfo) item).intent.getComponent();
                // Apps in the launcher's own package and intents without an explicit component
                // never show the option.
                if (component != null && !"com.qualemex.launcher".equals(component.getPackageName())) {
                    try {
                        // System apps (flag 1) can't be uninstalled
                        available = (launcher.getPackageManager().getApplicationInfo(component.getPackageName(), 0).flags & 1) == 0;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            return available;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            // Passes the item's user so that an app in another profile is uninstalled from that
            // profile.
            launcher.startUninstall(((IntentItemInfo) item).intent.getComponent(), 0, item.user);
        }
    };
    /**
     * Shown only when widget overlap is enabled and the view's container reports that the view
     * overlaps another.
     */
    public static final QuickMenuAction bringToFront = new QuickMenuAction(R.string.quickmenu_bring_to_front, R.drawable.ic_qm_circle_tofront)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            boolean available = false;
            if (BadgePrefs.DEFAULT.widgetOverlap && (view.getParent() instanceof ShortcutsAndWidgetsContainer))
            {
                ShortcutsAndWidgetsContainer parent = (ShortcutsAndWidgetsContainer) view.getParent();
                available = parent != null && parent.hasOverlap(view);
            }
            return available;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            launcher.getWorkspace().bringToFront(view);
        }
    };
    public static final QuickMenuAction sendToBack = new QuickMenuAction(R.string.quickmenu_send_to_back, R.drawable.ic_qm_circle_toback)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            // Sending to back is offered under the same overlap condition as bringing to front.
            return QuickMenuItems.bringToFront.isAvailable(launcher, view, item);
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            launcher.getWorkspace().sendToBack(view);
        }
    };
    /**
     * Exports the view as a PNG and opens the share chooser; it is gated by a debug preference
     * that is off by default.
     */
    public static final QuickMenuAction saveBitmap = new QuickMenuAction(R.string.quickmenu_save_bitmap, R.drawable.ic_qm_circle_export_png)
    {
        // Each export reuses the same file path, so a new export overwrites the previous one.
        private File exportFile;

        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            return BadgePrefs.DEFAULT.prefs.getBoolean("debug_desktopmenu_export_png", false);
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            this.exportFile = new File(launcher.getCacheDir(), "fileprovider_temp/export.png");
            // Creates the folder under the cache directory if needed, so the PNG can be written
            // there.
            this.exportFile.getParentFile().mkdirs();
            BitmapExporter.saveAsPng(view, this.exportFile);
            // Readable by all and shared through a content URI from the FileProvider authority, so
            // the receiving app can open the PNG.
            this.exportFile.setReadable(true, false);
            Uri uri = FileProvider.getUriForFile(launcher, "com.qualemex.launcher.fileprovider", this.exportFile);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/png");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.putExtra("android.intent.extra.TITLE", item.getTitle());
            intent = Intent.createChooser(intent, "Export PNG");
            launcher.startActivity(intent, null);
        }
    };
    /**
     * Opens the system app details page for the item's app or widget provider.
     */
    private static final QuickMenuAction info = new QuickMenuAction(R.string.info_target_label, R.drawable.ic_qm_circle_info)
    {
        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item)
        {
            boolean available = true;
            // Shortcuts qualify only when they name a component outside the launcher's own
            // package, while any widget qualifies.
            if ((item instanceof IntentItemInfo)) {
                ComponentName component = ((IntentItemInfo) item).intent.getComponent();
                if ((component != null) && (!"com.qualemex.launcher".equals(component.getPackageName()))) {
                    return available;
                }
            } else if ((item instanceof LauncherAppWidgetInfo)) {
                return available;
            }
            return false;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder)
        {
            // The item's user picks the profile whose app details are shown.
            ProfileHandle user = item.user;
            if ((item instanceof IntentItemInfo)) {
                Launcher.showAppDetails(launcher, ((IntentItemInfo) item).intent.getComponent(), user);
            } else if ((item instanceof LauncherAppWidgetInfo)) {
                Launcher.showAppDetails(launcher, ((LauncherAppWidgetInfo) item).provider, user);
            }
        }
    };
    private static final List<QuickMenuAction> actions = new ArrayList();
    public static final QuickMenuAction padding = new PaddingAction(R.string.quickmenu_padding, R.drawable.ic_qm_circle_padding, true);

    /**
     * Sets the menu order. padding is declared above this block and static initializers run in
     * textual order, so it is already built when it is added here.
     */
    static
    {
        actions.add(edit);
        actions.add(remove);
        actions.add(resize);
        actions.add(padding);
        actions.add(info);
        actions.add(uninstall);
        actions.add(bringToFront);
        actions.add(sendToBack);
        actions.add(saveBitmap);
    }

    /** The actions in the order an item's popup lists them. */
    public static List<QuickMenuAction> getActions() {
        return Collections.unmodifiableList(actions);
    }

    /**
     * Offers the widget padding editor to widgets whose host view reports some default padding.
     */
    static class PaddingAction
            extends QuickMenuItems.QuickMenuAction {

        final boolean enabled;

        public PaddingAction(int titleRes, int iconRes, boolean enabled) {
            super(titleRes, iconRes);
            this.enabled = enabled;
        }

        @Override
        public boolean isAvailable(NovaLauncher launcher, View view, IconCache item) {
            if (item.container == -151L) {
                return false;
            }
            // Only widget host views with a known provider qualify, and known broken widgets are
            // excluded.
            if ((view instanceof LauncherWidgetHostView)) {
                AppWidgetProviderInfo widgetInfo = ((LauncherWidgetHostView) view).getAppWidgetInfo();
                if ((widgetInfo != null) && (widgetInfo.provider != null)) {
                    Rect defaultPadding = ((LauncherWidgetHostView) view).getDefaultPadding();
                    // A widget whose default padding is zero on every side has nothing to adjust,
                    // so the action is hidden.
                    return !WidgetPadding.isKnownBrokenWidget(widgetInfo.provider) && ((defaultPadding.left != 0) || (defaultPadding.top != 0)
                            || (defaultPadding.right != 0) || (defaultPadding.bottom != 0));
                }
            }
            return false;
        }

        @Override
        public void apply(NovaLauncher launcher, IconCache item, View view, Folder folder) {
            launcher.updateWidgetPadding((LauncherWidgetHostView) view);
        }
    }

    /**
     * Base for a menu entry: a string and an icon resource for display, isAvailable to decide
     * whether to list it for an item, and apply to run it.
     */
    public static abstract class QuickMenuAction {

        public int iconRes;
        public int titleRes;

        public QuickMenuAction(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public abstract void apply(NovaLauncher launcher, IconCache item, View view, Folder folder);

        public abstract boolean isAvailable(NovaLauncher launcher, View view, IconCache item);
    }
}
