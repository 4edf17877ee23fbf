/*
 * Defines popup menu entries for an item. Each subclass pairs an icon and a label resource with
 * createClickListener, which checks the launcher and the item and returns either a listener or
 * null, so a null result leaves the entry out for that item. Apart from UninstallClickListener,
 * each click listener created here first dismisses open popups through ActivityPopupRegistry
 * before it acts. getIcon and getLabel resolve the stored resources against a Context, while
 * createLongClickListener and isAvailable default to null and false.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.widget.WidgetsBottomSheet;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.preferences.SettingsActivity;

public abstract class ShortcutAction {
    /**
     * Resource ids are fixed at construction, and getIcon and getLabel read them again on each
     * call.
     */
    private final int iconRes;
    private final int labelRes;

    public ShortcutAction(int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public static class InfoAction extends ShortcutAction {
        public InfoAction() {
            super(R.drawable.ic_qm_info, R.string.info_target_label);
        }

        @Override
        public View.OnClickListener createClickListener(final Launcher launcher, View view, IconCache item) {
            // Info is offered for components outside com.qualemex.launcher, or for the settings
            // activity within it; a null component gives no entry.
            ComponentName component = item.getComponentName();
            if (component != null &&
                    (!"com.qualemex.launcher".equals(component.getPackageName()) ||
                            SettingsActivity.componentName.equals(component))) {
                return new InfoClickListener(launcher, item);
            } else {
                return null;
            }
        }

        @Override
        public View.OnLongClickListener createLongClickListener(final Launcher launcher, View view, final IconCache item) {
            return (longClicked) -> {
                final ComponentName component = item.getComponentName();
                // Set only for a non-system package outside com.qualemex.launcher; a package the
                // PackageManager cannot find leaves it false.
                boolean cantTouchThis = false;
                if (component != null &&
                        !"com.qualemex.launcher".equals(component.getPackageName())) {
                    try {
                        ApplicationInfo appInfo = launcher.getPackageManager()
                                .getApplicationInfo(component.getPackageName(), 0);
                        cantTouchThis = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                // Returning true consumes the long click only when an uninstall was started;
                // otherwise the event is left unconsumed.
                if (cantTouchThis) {
                    ((NovaLauncher) launcher).startUninstall(component, 0, item.user);
                    return true;
                }
                return false;
            };
        }
    }

    public static class WidgetButtonAction extends ShortcutAction {

        public WidgetButtonAction() {
            super(R.drawable.ic_widget, R.string.widget_button_text);
        }

        @Override
        public View.OnClickListener createClickListener(Launcher launcher, View view, IconCache item) {
            // The button is offered only when the item can show widgets and
            // launcher.getWidgetsForPackageUser for its package and id returns a non-empty result.
            if (WidgetSupport.canShowWidgets(item) &&
                    !launcher.getWidgetsForPackageUser(new PackageUser(item.getComponentName().getPackageName(), item.user)).isEmpty()) {
                return v -> {
                    ActivityPopupRegistry.dismissAll(launcher);
                    // Inflating with attachToRoot false uses the drag layer only for layout
                    // parameters; populateAndShow is then handed the item.
                    WidgetsBottomSheet insets = (WidgetsBottomSheet) launcher.getLayoutInflater().inflate(
                            R.layout.widgets_bottom_sheet, launcher.getDragLayer(), false);
                    insets.populateAndShow(item);
                };
            } else {
                return null;
            }
        }
    }

    public static class ReplaceAction extends ShortcutAction {

        public ReplaceAction() {
            super(R.drawable.ic_widget, R.string.replace);
        }

        @Override
        public View.OnClickListener createClickListener(Launcher launcher, View view, IconCache item) {
            // Replacing applies only to an AppWidgetItem on screen 0 inside container -151, the
            // dock's search bar: the widget picked from the sheet takes its place.
            if (item.screen != 0 || item.container != -151 || !(item instanceof LauncherAppWidgetInfo)) {
                return null;
            }
            return v -> {
                ActivityPopupRegistry.dismissAll(launcher);
                WidgetsBottomSheet insets = (WidgetsBottomSheet) launcher.getLayoutInflater().inflate(
                        R.layout.widgets_bottom_sheet, launcher.getDragLayer(), false);
                // Here the sheet lists all widgets rather than the item's own, and the picked
                // entry's componentName goes to replaceDockSearchBar.
                insets.showAllWidgets(new WidgetsBottomSheet.OnWidgetPickedListener() {
                    @Override
                    public void onWidgetPicked(PendingItem addInfo) {
                        ((NovaLauncher) launcher).replaceDockSearchBar(addInfo.componentName);
                    }
                });
            };
        }
    }

    public static class HeightAction extends ShortcutAction {
        public HeightAction() {
            super(R.drawable.ic_qm_height, R.string.height);
        }

        @Override
        public View.OnClickListener createClickListener(Launcher launcher, View view, IconCache item) {
            // Only items in container -151 get the height entry.
            if (item.container != -151) return null;
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityPopupRegistry.dismissAll(launcher);
                    int nextH;
                    int h = LauncherPrefs.getInstance().dockQsbHeightDp.get();

                    // Cycles the stored height: below 56 goes to 56, 56 goes to 72, 57 through 72
                    // goes to 96, and above 72 returns to 56, so repeated taps run 56, 72, 96, 56.
                    if (h < 56) {
                        nextH = 56;
                    } else if (h <= 56) {
                        nextH = 72;
                    } else if (h <= 72) {
                        nextH = 96;
                    } else {
                        nextH = 56;
                    }

                    // The preference keeps the cycle's raw value; only the height handed to
                    // the search bar controller's setHeight goes through DimenUtils.dpToPx.
                    LauncherPrefs.getInstance().dockQsbHeightDp.set(nextH);
                    // The controller gets the pixel height first, then refresh and
                    // onSearchBarSizeChanged run in that order.
                    launcher.getSearchBarController().setHeight(DimenUtils.dpToPx(nextH));
                    launcher.getSearchBarController().refresh(launcher) ;
                    launcher.onSearchBarSizeChanged();
                }
            };
        }
    }

    public static class WidthAction extends ShortcutAction {

        public WidthAction() {
            super(R.drawable.ic_qm_padding, R.string.width);
        }

        @Override
        public View.OnClickListener createClickListener(Launcher launcher, View view, IconCache item) {
            // As with the height entry, the width entry is offered only for items in container
            // -151.
            if (item.container != -151) return null;
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityPopupRegistry.dismissAll(launcher);
                    int nextW;
                    int w = LauncherPrefs.getInstance().dockQsbWidthPaddingDp.get();

                    // Cycles the stored padding: 0 or less goes to 8, 1 through 16 goes to 24, and
                    // anything above 16 goes to 0, so starting from 0 the taps run 8, 24, 0, 8.
                    if (w <= 0) {
                        nextW = 8;
                    } else if (w <= 16) {
                        nextW = 24;
                    } else if (w <= 24) {
                        nextW = 0;
                    } else {
                        nextW = 0;
                    }

                    // Unlike the height entry, only the preference is written before the refresh;
                    // no width is set on the search bar controller.
                    LauncherPrefs.getInstance().dockQsbWidthPaddingDp.set(nextW);
                    launcher.getSearchBarController().refresh(launcher);
                    launcher.onSearchBarSizeChanged();
                }
            };
        }
    }


    public static class UninstallAction extends ShortcutAction {

        public UninstallAction() {
            super(R.drawable.ic_qm_uninstall, R.string.delete_target_uninstall_label);
        }

        @Override
        public View.OnClickListener createClickListener(Launcher launcher, View v, IconCache item) {
            boolean isSystemApp;
            AppItem fiThis;
            // An AppItem is used directly, and any other item must resolve to one through the
            // view's tag.
            if (item instanceof AppItem) {
                fiThis = (AppItem) item;
            } else {
                // A non-app item is considered only when its container is below -200,
                // launcher.isAppsViewVisible() is true and launcher.getOpenFolder() is non-null. The
                // app is then taken from what launcher.getModel().findItem maps the view's tag to.
                if (item.container >= -200 || !launcher.isAppsViewVisible() || launcher.getOpenFolder() == null) {
                    return null;
                }
                // A tag that is not an IntentItemInfo, or one the model maps to a non-app item,
                // gives no entry.
                IconCache tagged = v.getTag() instanceof IntentItemInfo ? (IconCache) launcher.getModel().findItem((IntentItemInfo) v.getTag()) : null;
                if (!(tagged instanceof AppItem)) {
                    return null;
                }
                fiThis = (AppItem) tagged;
            }

            final ComponentName cmp = fiThis.getComponentName();
            if (cmp == null) return null;
            // No entry is returned for a missing component, for a package the PackageManager
            // cannot find, or for a system app with FLAG_SYSTEM set.
            try {
                PackageManager pm = launcher.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(cmp.getPackageName(), 0);
                isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException ignored) {
                return null;
            }
            if (isSystemApp) return null;
            // The listener receives the resolved component together with the item passed in, not
            // the AppItem looked up from the tag.
            return new UninstallClickListener(launcher, cmp, item);
        }
    }

    public static class FromQuickAction extends ShortcutAction {
        /**
         * The quick-menu action whose availability check and apply call this entry delegates to;
         * its titleRes becomes the label.
         */
        QuickMenuItems.QuickMenuAction source;


        public FromQuickAction(QuickMenuItems.QuickMenuAction source, int iconRes) {
            super(iconRes, source.titleRes);
            this.source = source;
        }

        @Override
        public View.OnClickListener createClickListener(Launcher launcher, View v, IconCache item) {
            // Availability is left to source.isAvailable with the launcher cast to NovaLauncher,
            // and the returned listener keeps this entry so that it calls source.apply when
            // clicked.
            return source.isAvailable((NovaLauncher) launcher, v, item) ? new QuickActionClickListener(this, launcher, item, v) : null;
        }

        @Override
        public String toString() {
            // The label is read through the application context from LauncherAppState, so toString
            // needs no Context argument.
            return "FromQuickAction{" +
                    getLabel(LauncherAppState.getInstance().getAppContext()) +
                    " " + source + '}';
        }

        @Override
        public boolean isAvailable() {
            // Reports true only for the QuickMenuItems.edit action.
            return source == QuickMenuItems.edit ? true : false;
        }
    }

    public Drawable getIcon(Context context, int iconSize) {
        // mutate() gives this drawable its own state, so the tint, whose color is resolved from
        // the context and iconSize, does not change other drawables loaded from the same resource.
        Drawable draw = ContextCompat.getDrawable(context, iconRes).mutate();
        ThemeColors2.tintDrawable(draw, ThemeColors2.resolveColor(context, iconSize));
        return draw;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    public abstract View.OnClickListener createClickListener(Launcher launcher, View view, IconCache item);

    public View.OnLongClickListener createLongClickListener(Launcher launcher, View item, IconCache clicked) {
        return null;
    }

    public boolean isAvailable() {
        return false;
    }
}
