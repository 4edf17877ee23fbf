/*
 * Edits one launcher item (a home-screen shortcut, a folder, or an app-drawer entry): its label,
 * its icon, its swipe or tap action, whether it shows an unread badge, and, for drawer entries,
 * which drawer groups it belongs to. onCreateDialog inflates the layout inside a
 * TintingContextWrapper and builds the dialog. The item can arrive later through bindItem. Until
 * it does, the dialog shows a progress bar, cannot be cancelled, and its Done button is disabled.
 * populateDialog then fills the views and enables the dialog. Results from the icon picker and the
 * action chooser arrive in onActivityResult, and are held in a PendingActivityResult if no item is
 * bound yet. Edits stay in fields such as customBitmap and flingIntent until saveChanges copies
 * them into the item and the launcher model, which happens on Done or on cancel.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.FolderIcon;
import com.qualemex.launcher.drawer.drawergroups.DialogAddDrawerGroupHelper;
import com.qualemex.launcher.theme.PickerActivity;
import com.qualemex.matcompat.TintableSwitchCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.launcher.LauncherAppsHelper;
import app.launcher.AppInfoSource;
import app.launcher.AppItem;
import app.launcher.AppLaunchKey;
import app.launcher.BitmapIconDrawable;
import app.launcher.BitmapUtils;
import app.launcher.CircularRevealDialog;
import app.launcher.DayNightContextWrapper;
import app.launcher.DayNightManager;
import com.afollestad.materialdialogs.DialogAction;
import app.launcher.DimenUtils;
import app.launcher.DrawableCacheResources;
import app.launcher.DrawerGroup;
import app.launcher.FolderInfo;
import app.launcher.FolderItem;
import app.launcher.FolderPreview;
import app.launcher.GroupContract;
import app.launcher.GroupStore;
import app.launcher.IconCache;
import android.support.v7.graphics.Palette;
import app.launcher.IconProvider;
import app.launcher.IntentItemInfo;
import app.launcher.Interpolators;
import app.launcher.ItemDisplay;
import app.launcher.LauncherAction;
import app.launcher.LauncherAppState;
import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.LauncherPrefs;
import app.launcher.BadgePrefs;
import app.launcher.MathUtil;
import app.launcher.NamedIntent;
import android.support.v7.app.AppCompatDelegate;
import android.support.v4.content.ContextCompat;
import app.launcher.ResourceThemes;
import app.launcher.ShortcutItemInfo;
import app.launcher.SwatchTextPicker;
import app.launcher.ThemeColors2;
import app.launcher.Utilities;

/**
 * Listens for clicks on the icon and fling-action buttons (onClick), and for group store changes
 * (onGroupsChanged), which refresh the drawer-group list while the dialog is open.
 */
public class EditShortcutDialogFragment extends DialogFragment
        implements View.OnClickListener, GroupStore.GroupListener {

    /**
     * Item being edited. It is null until bindItem or the first populateDialog supplies it.
     * Several paths treat null as "not loaded yet": onActivityResult queues results, and
     * onCreateDialog hides controls and disables Done.
     */
    private ShortcutItemInfo itemInfo;

    /**
     * Component and user of the item's target. It is set from the icon key for drawer entries and
     * from an explicit intent component for shortcuts. It stays null for shortcuts with implicit
     * intents, which hides the component-name and badge rows.
     */
    AppLaunchKey targetInfo;
    /**
     * Label the PackageManager reports for the target activity, or null if it cannot be resolved.
     * saveChanges compares it with the typed title to choose which label-source setter to call.
     */
    private CharSequence appLabel = null;

    /**
     * Set when the icon picker asks to revert to the default icon. saveChanges then clears
     * hasCustomBitmap and reloads the stock icon, unless customBitmap is also set, because
     * customBitmap takes precedence.
     */
    boolean useDefaultIcon = false;

    /**
     * Default icon for the item: a rendered folder preview from bindItem, or the result of
     * loadIconBitmap when the picker asks for the default. loadIconBitmap returns this value first
     * when it is set.
     */
    private Bitmap defaultBitmap = null;
    /**
     * Icon the user picked in this session. It is normalised to iconSize when needed, and is
     * written to the item only in saveChanges.
     */
    private Bitmap customBitmap = null;

    /**
     * Initialised when the fragment is constructed, from the LauncherAppState singleton.
     */
    private IconProvider iconCache = LauncherAppState.getInstance().getSettingsCache();
    /**
     * Kept from onCreateDialog so populateDialog can restore the picked icon, the fling action and
     * the switch after the item is bound.
     */
    private Bundle savedState;
    private CircularRevealDialog dialog;

    /**
     * Working copy of the swipe/tap action. The item's flingUpTarget is replaced with it only in
     * saveChanges.
     */
    private NamedIntent flingIntent = null;

    /**
     * Activity result that arrived while itemInfo was still null. It is replayed once at the end
     * of populateDialog and then cleared.
     */
    private PendingActivityResult pendingResult;
    /**
     * Accent colour (ARGB) for the dialog's widgets. It is either read from the item in
     * onCreateDialog or derived from the icon's palette in updateIcon.
     */
    private int tintColor;
    /**
     * Pixel width a picked icon must have to be kept as is. Bitmaps of any other width are rebuilt
     * through Utilities.createIconBitmap in handleActivityResult.
     */
    private int iconSize = BadgePrefs.DEFAULT.getLargestIconSize().getSize();

    /**
     * Takes no arguments. The item to edit is supplied afterwards through bindItem.
     */
    public static EditShortcutDialogFragment newInstance() {
        EditShortcutDialogFragment f = new EditShortcutDialogFragment();
        return f;
    }

    /**
     * The host activity must be the launcher activity type, or this cast throws
     * ClassCastException.
     */
    private NovaLauncher getLauncher() {
        return (NovaLauncher) getActivity();
    }

    @BindView(R.id.icon)
    ImageButton mIconView;
    @BindView(R.id.label_hint)
    TextView mLabelHint;
    @BindView(R.id.component_name)
    TextView mComponentNameView;
    @BindView(R.id.label)
    AutoCompleteTextView mLabel;
    @BindView(R.id.fling_action)
    Button mFlingAction;
    @BindView(R.id.fling_action_label)
    TextView mFlingActionLabel;
    @BindView(R.id.fling_open_folder)
    TintableSwitchCompat mFlingOpenFolderSwitch;
    @BindView(R.id.night_mode)
    ImageView mNightMode;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressView;
    @BindView(R.id.show_badge_hint)
    TextView mShowBadgeHint;
    @BindView(R.id.show_badge)
    TintableSwitchCompat mShowBadge;

    /**
     * The two shadow views sit above and below the group list. The scroll listener shows them when
     * the list has more content in that direction.
     */
    @BindView(R.id.appgroup_shadow_bottom)
    View mAppgroupsShadowBottom;
    @BindView(R.id.appgroup_shadow_top)
    View mAppgroupsShadowTop;
    @BindView(R.id.appgroups)
    ListView mAppgroupsListView;
    @BindView(R.id.appgroups_frame)
    FrameLayout mAppgroupsFrame;

    /**
     * Builds the dialog before the item may be known. Everything that depends on the item is left
     * to populateDialog, which runs here if itemInfo is already set and otherwise from bindItem.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;

        // The wrapper gets the process-wide default night mode from AppCompatDelegate and replaces
        // the Resources, so the text cursor and selection handles of the views inflated here can
        // be recoloured later.
        final TintingContextWrapper cw = new TintingContextWrapper(getActivity(), R.style.Nova_DayNight);
        cw.setNightMode(AppCompatDelegate.getDefaultNightMode());
        // dialogContext must be assigned before updateIcon, applyTint or populateDialog run,
        // because each of them reads it.
        dialogContext = cw;
        ViewGroup dialogContentView = (ViewGroup) LayoutInflater.from(cw).inflate(R.layout.dialog_edit_shortcut, null);
        ButterKnife.bind(this, dialogContentView);

        // The "new group" row is added as a footer. It is not counted by
        // GroupListAdapter.getCount, so a clicked position at or beyond that count means this row
        // was chosen.
        CheckedTextView clv = (CheckedTextView) LayoutInflater.from(cw).inflate(R.layout.list_item_drawer_group_multiple_choice, mAppgroupsListView, false);
        clv.setText(R.string.drawer_folder_or_tab_new);
        clv.setPadding(0, 0, 0, 0);
        // It shows an add icon and no check mark, so it reads as an action rather than a
        // selectable group.
        clv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pref_add, 0, 0, 0);
        clv.setCheckMarkDrawable(null);
        newGroupItem = clv;
        mAppgroupsListView.addFooterView(clv);

        mAppgroupsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean top, bot;

                // With no rows, getChildAt(0) would return null, so the shadows keep their
                // previous state.
                if (totalItemCount > 0) {
                    // The top shadow shows when the first visible row is not row 0, or when row 0
                    // is partly scrolled off the top.
                    top = firstVisibleItem > 0 || view.getChildAt(0).getTop() < 0;

                    int lastBottom = view.getChildAt(view.getChildCount() -1).getBottom();
                    int bottom = view.getScrollY() + view.getHeight() - view.getPaddingBottom();

                    // The bottom shadow shows when a later row is not visible at all, or when the
                    // last visible row ends below the padded bottom edge. Example: total 5 (footer
                    // included), first 0, visible 4 gives 3 < 4, so the shadow is shown.
                    bot = firstVisibleItem + visibleItemCount - 1 < totalItemCount - 1 || lastBottom > bottom;

                    mAppgroupsShadowTop.setVisibility(top ? View.VISIBLE : View.INVISIBLE);
                    mAppgroupsShadowBottom.setVisibility(bot ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        // Toggling "open folder on tap" relabels the action as a tap or a swipe. If no real action
        // is set, it seeds "first item in folder" so the toggle has an effect. It then recomputes
        // the icon and tint, because updateIcon can show the folder's first-item icon for that
        // action.
        mFlingOpenFolderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFlingActionLabel.setText(isChecked ? R.string.tap_action : R.string.fling_action);
                if (flingIntent == null || LauncherAction.fromIntent(flingIntent.intent) == LauncherAction.NONE)
                {
                    flingIntent = new NamedIntent(getActivity().getString(R.string.nova_action_folder_first_item), LauncherAction.FIRST_ITEM_IN_FOLDER.toIntent());
                    updateFlingActionText();
                }
                updateIcon(true);
            }
        });
        mFlingAction.setOnClickListener(this);

        mIconView.setOnClickListener(this);
        mComponentNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A 150 ms pulse to 1.1x scale and back confirms the tap visually. The copy to the
                // clipboard below happens right away and does not wait for the animation.
                v.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(Interpolators.exponential).setDuration(150)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            v.animate().scaleX(1f).scaleY(1f).setInterpolator(Interpolators.exponential).setDuration(150).start();
                        }
                    }).start();
                ClipboardManager cb = (ClipboardManager) dialogContext.getSystemService(Context.CLIPBOARD_SERVICE);
                //noinspection deprecation
                cb.setText(targetInfo.componentName.flattenToShortString());
                Toast.makeText(dialogContext, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // A long press does the same as a tap, and returns true so no other long-press handling
        // runs.
        mComponentNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.callOnClick();
                return true;
            }
        });

        // Holds the stored tint read from the item: iconHeight in night mode, iconWidth otherwise.
        // Zero means no stored tint, so the tint is derived from the icon's palette instead.
        int nightMode = 0;
        // Without an item, the fling and badge controls are hidden. updateFlingViews and
        // updateComponentViews show them again in populateDialog if they apply.
        if (this.itemInfo == null) {
            mFlingOpenFolderSwitch.setVisibility(View.GONE);
            mFlingAction.setVisibility(View.GONE);
            dialogContentView.findViewById(R.id.fling_action_label).setVisibility(View.GONE);
            mShowBadge.setVisibility(View.GONE);
            mShowBadgeHint.setVisibility(View.GONE);
        } else {
            nightMode = DayNightManager.getInstance().isNightMode() ? this.itemInfo.iconHeight : this.itemInfo.iconWidth;
        }

        // A stored non-zero colour is used as the tint without recalculating it. Otherwise
        // updateIcon(true) derives the tint from the icon.
        if (nightMode != 0) {
            updateIcon(false);
            tintColor = nightMode;
            applyTint(nightMode);
        } else {
            updateIcon(true);
        }

        // tintColor is fixed into the builder here. Later changes reach the action buttons through
        // applyTint, once this.dialog is set.
        final CircularRevealDialog dialog = new CircularRevealDialog(
                new MaterialDialog.Builder(cw)
                .title(R.string.edit_shortcut)
                .customView(dialogContentView, false)
                .widgetColor(tintColor)
                .positiveText(R.string.done)
                .positiveColor(tintColor)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Changes are saved before dismissDialog, because dismissDialog tells the
                        // launcher the edit has finished.
                        saveChanges();
                        dismissDialog();
                    }
                })
        );
        // Keeps the keyboard from opening when the dialog appears, even though the label field is
        // editable.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // While no item is bound, the dialog cannot be dismissed and Done is disabled. saveChanges
        // dereferences itemInfo, and onCancel skips saving while the progress bar is visible.
        if (this.itemInfo == null) {
            mProgressView.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        } else {
            // isFirstInflation is true here, so the label text and the fling action are seeded
            // from the item.
            populateDialog(this.itemInfo, dialog, nightMode, true);
        }

        this.dialog = dialog;
        return dialog;
    }

    /**
     * Can be called before or after onCreateDialog. If the dialog already exists, it is populated
     * at once, with the current tint passed as the stored colour, so a non-zero tint is not
     * recalculated.
     */
    public void bindItem(ShortcutItemInfo info, View view) {
        // Binding the same item again is allowed. Binding a different item throws, so one fragment
        // instance edits exactly one item.
        if (this.itemInfo != null && this.itemInfo != info) {
            throw new RuntimeException("Trying to bind Edit Dialog multiple times, Old info:" + this.itemInfo + " new info: " + info);
        }
        this.itemInfo = info;

        if (dialog != null) {
            populateDialog(this.itemInfo, dialog, tintColor, false);
        }

        // The default icon is recomputed on every bind. For a folder icon view, it is a freshly
        // rendered preview of the folder's contents, which loadIconBitmap later prefers over other
        // sources.
        defaultBitmap = null;
        if (view instanceof FolderIcon) {
            FolderIcon icon = (FolderIcon) view;
            defaultBitmap = icon.getFolder().getFolderContents().renderPreview(NovaLauncher.getInstance(), iconCache, true);
        }
    }

    /**
     * Undoes the restrictions set in onCreateDialog for an unbound item: it hides the progress
     * bar, allows cancelling, and enables Done.
     */
    private void onDialogLoaded(MaterialDialog loadedDialog) {
        mProgressView.setVisibility(View.GONE);
        loadedDialog.setCancelable(true);
        loadedDialog.setCanceledOnTouchOutside(true);
        loadedDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addListener made in populateDialog for drawer entries. Removing a listener
        // that was never added is also done for other item types.
        GroupStore.getInstance().removeListener(this);
    }

    /**
     * Cancelling (back, or tapping outside) also saves. It does not save while the progress bar is
     * visible, because the item is not bound yet.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        GroupStore.getInstance().removeListener(this);
        if (mProgressView.getVisibility() != View.VISIBLE) {
            saveChanges();
        }
    }

    /**
     * Copies the working state (action, tap flag, title, icon, label source, badge setting) into
     * the item. It then persists by item kind: shortcuts and folders through the model's
     * updateItem, drawer entries through the icon cache and group store. Finally it reloads the
     * model if group memberships changed or a drawer entry was edited.
     */
    public void saveChanges() {
        itemInfo.flingUpTarget = flingIntent;
        // The tap flag is stored only when the switch is on and an action intent exists.
        if (itemInfo instanceof FolderInfo) {
            ((FolderInfo) itemInfo).flingAsTap = mFlingOpenFolderSwitch.isChecked() && flingIntent != null && flingIntent.intent != null;
        }
        String newTitle = mLabel.getText().toString();
        // Drawer entries get their title through setTitle further down, not through the title
        // field.
        if (!(itemInfo instanceof ItemDisplay))
            itemInfo.title = newTitle;
        // A picked bitmap wins over a revert request. The dirty flag and sanity scale are reset so
        // the new bitmap is used as given.
        if (customBitmap != null) {
            itemInfo.iconDirty = false;
            itemInfo.iconSanityScale = 0;
            itemInfo.setIcon(customBitmap);
            itemInfo.hasCustomBitmap = true;
        } else if (useDefaultIcon) {
            itemInfo.hasCustomBitmap = false;
        }
        // If the typed title equals the app's own label, setLabelSource(2) is called. Otherwise
        // setLabelOrigin(2) is called. With appLabel null, any non-null title takes the second
        // path.
        if (TextUtils.equals(appLabel, newTitle)) {
            itemInfo.setLabelSource(2);
        } else {
            itemInfo.setLabelOrigin(2);
        }

        // The badge blacklist is changed only while the switch is visible, that is, when
        // updateComponentViews found the built-in unread-count provider applies. Checked removes
        // the badge key from the blacklist and unchecked adds it.
        if (mShowBadge.getVisibility() == View.VISIBLE) {

            if (mShowBadge.isChecked()) {
                BadgePrefs.DEFAULT.blacklist.remove2(targetInfo.getBadgeKey(dialogContext));
            } else {
                BadgePrefs.DEFAULT.blacklist.add(targetInfo.getBadgeKey(dialogContext));
            }
        }

        // Update the modified items in the db, and refresh launcher
        ArrayList<ItemDisplay> adds = new ArrayList<ItemDisplay>();
        boolean refresh = false;

        if (itemInfo != null && !(itemInfo instanceof ItemDisplay)) // Shortcut or folder
        {
            // On revert, a folder takes the bitmap of the matching drawer folder item in the model
            // if it has one, and null otherwise. A shortcut reloads its stock icon through
            // loadIconBitmap.
            if (useDefaultIcon) {
                if (itemInfo instanceof FolderInfo) {
                    ItemDisplay found = getLauncher().getModel().findItem(itemInfo);
                    if (found != null && found.hasIcon() && found instanceof FolderItem && ((FolderItem) found).iconBitmap != null) {
                        itemInfo.iconBitmap = ((FolderItem) found).iconBitmap;
                    } else
                        itemInfo.iconBitmap = null;
                } else {
                    itemInfo.iconBitmap = loadIconBitmap();
                }
            }

            ((NovaLauncher) getActivity()).getModel().updateItem((IconCache) itemInfo);
            ((NovaLauncher) getActivity()).finishEdit(itemInfo);
        } else { // ItemDisplay
            // Drawer entries are updated in the model, the icon cache and, for folders, the group
            // store, rather than through updateItem.
            ItemDisplay item = (ItemDisplay) itemInfo;
            item.setTitle(newTitle);

            // On revert, only app entries reload a stock bitmap. Other drawer entries are cleared
            // to null, so the fallback below picks their icon.
            if (useDefaultIcon) {
                if (item instanceof AppItem) {
                    itemInfo.iconBitmap = loadIconBitmap();
                } else
                    itemInfo.iconBitmap = null;
            }

            // The entry is highlighted when it ends up with a custom icon: either one picked now,
            // or an existing one that is not being reverted.
            refresh = customBitmap != null || (item.hasIcon() && !useDefaultIcon);
            item.setHighlighted(refresh);

            if (item instanceof FolderItem) {
                // A drawer folder's title is also its group's title, so the group is renamed and
                // saved through the content resolver.
                DrawerGroup group = GroupStore.getInstance().getGroup(((FolderItem) item).getFolderId());
                group.edit().setTitle(newTitle).save(getActivity().getContentResolver());
            }

            // The bitmap cached for the component is the item's own bitmap if it has one.
            // Otherwise it is the folder-rendered icon for folder components, or the cached bitmap
            // for other components.
            Bitmap set = itemInfo.iconBitmap;
            if (set == null) {
                if (FolderItem.isFolderComponent(item.getComponentName()))
                    set = item.loadIcon(getActivity(), iconCache);
                else
                    set = iconCache.getCachedBitmap(item.getComponentName(), item.getIconInfo());
            }
            // Update the cache
            iconCache.storeComponentEntry(item.getComponentName(), item.getIconInfo(), set, newTitle, item.hasIcon(), item.isPinned());
            getLauncher().getModel().updateItemIcon(item, set);
            // When bitmap icons are stored, the item also keeps an exported, scaled copy of the
            // cached bitmap.
            if (set != null && BadgePrefs.DEFAULT.storeBitmapIcons) {
                ((ShortcutItemInfo) item).iconBitmap = IconProvider.exportAndScale(item.getComponentName(), set);
            }

            adds.add(item);
            // Drawer edits always force a reload, whatever the highlight decision above was.
            refresh = true;
        }

        // && binds tighter than ||. saveStates runs whenever a group resolver exists, and the
        // reload happens if it returns true or if refresh is set. For non-drawer items
        // groupsHelper is null, so only refresh can trigger the reload.
        if (groupsHelper != null && groupsHelper.saveStates(getActivity().getContentResolver()) || refresh) {
            getLauncher().getModel().reload(false, true);

            // The list overload of finishEdit is used only after a reload. The single-item
            // overload was already called in the shortcut/folder branch.
            if (adds.size() > 0) {
                ((NovaLauncher) getActivity()).finishEdit(adds);
            }
        }
    }

    /**
     * The cast selects the single-item overload of finishEdit, telling the launcher the edit
     * session has ended without passing an item.
     */
    public void dismissDialog() {
        dialog.dismiss();
        ((NovaLauncher) getActivity()).finishEdit((ShortcutItemInfo) null);
    }

    /**
     * Shows the component-name row and sets the badge switch for the current target. Folder
     * components and a null target get neither.
     */
    private void updateComponentViews() {
        if (BadgePrefs.DEFAULT.prefs.getBoolean("edit_dialog_show_cn", false)
                && targetInfo != null && !FolderItem.isFolderComponent(targetInfo.componentName)) {
            String cn = targetInfo.componentName.flattenToShortString().replace(".", "\u200B.");
            mComponentNameView.setText(cn);
            mComponentNameView.setVisibility(View.VISIBLE);
        }

        // The badge switch appears only with unread counts enabled through the built-in provider,
        // for a non-folder target, and for items that are either not intent items or are
        // app-shortcut intents. Its state is the inverse of blacklist membership.
        if (BadgePrefs.DEFAULT.unreadCountEnabled && BadgePrefs.DEFAULT.unreadCountProvider.isBuiltIn()
                && targetInfo != null && !FolderItem.isFolderComponent(targetInfo.componentName)
                && (!(itemInfo instanceof IntentItemInfo) || IntentItemInfo.isAppShortcut(((IntentItemInfo) itemInfo).intent))) {
            mShowBadgeHint.setVisibility(View.VISIBLE);
            mShowBadge.setVisibility(View.VISIBLE);

            mShowBadge.setChecked(!BadgePrefs.DEFAULT.blacklist.contains(targetInfo.getBadgeKey(dialogContext)));
        } else {
            mShowBadgeHint.setVisibility(View.GONE);
            mShowBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views for the bound item in one of two branches: drawer entries, which also get
     * the group list and a group-store listener, and shortcuts/folders, which also get the
     * night-mode button. After either branch, it applies saved instance state and replays any
     * queued activity result, so those override values seeded from the item.
     */
    private void populateDialog(ShortcutItemInfo info, MaterialDialog editDialog, int nightMode, boolean isFirstInflation) {
        if (info instanceof ItemDisplay) {
            final ItemDisplay item = (ItemDisplay) info;
            // For drawer entries the target comes from the item's icon key rather than from an
            // intent.
            targetInfo = item.getIconKey();

            editDialog.setTitle(R.string.edit_app);
            updateComponentViews();

            itemInfo = (ShortcutItemInfo) item;
            PackageManager pm = getActivity().getPackageManager();
            // An activity that no longer resolves leaves appLabel null, so no label suggestion is
            // offered and label comparisons treat it as unknown.
            try {
                appLabel = pm.getActivityInfo(targetInfo.componentName, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                appLabel = null;
            }
            // Suggestions are the app label first, then the current title if it differs. Example:
            // label "Clock", title "Alarm" gives two entries, while title "Clock" gives one.
            ArrayList<CharSequence> strings = new ArrayList<>();
            if (appLabel != null) {
                strings.add(appLabel);
            }
            if (item.getTitle() != null && !TextUtils.equals(appLabel, item.getTitle())) {
                strings.add(item.getTitle());
            }
            // The drawer branch uses LabelSuggestionAdapter, whose filter keeps every suggestion
            // visible whatever text is typed.
            ArrayAdapter<CharSequence> adapt = new LabelSuggestionAdapter(dialogContext,
                    android.R.layout.simple_dropdown_item_1line, strings);
            mLabel.setAdapter(adapt);
            // With a threshold of 1, the dropdown can open after a single typed character.
            mLabel.setThreshold(1);
            // Text is seeded only on first inflation, so a later populate from bindItem does not
            // overwrite typed text. setText can open the suggestion dropdown, so it is closed
            // right away.
            if (isFirstInflation) {
                mLabel.setText(item.getTitle());
                hideDropDown(mLabel);
            }

            updateFlingViews();

            // The tint is recalculated from the icon only when no stored tint was passed in.
            updateIcon(nightMode == 0);

            // The group list is made visible only when unreadCountActive is set. Otherwise it
            // keeps the visibility it has in the layout.
            if (BadgePrefs.DEFAULT.unreadCountActive) {
                mAppgroupsFrame.setVisibility(BadgePrefs.DEFAULT.unreadCountActive ? View.VISIBLE : View.GONE);
            }

            GroupStore store = GroupStore.getInstance();
            // A new resolver buffers membership edits for this dialog. They are written only when
            // saveChanges calls saveStates.
            groupsHelper = store.createResolver();
            groupAdapter = new GroupListAdapter(dialogContext, R.layout.list_item_drawer_group_multiple_choice, loadGroups());
            groupAdapter.applyTint(tintColor);
            mAppgroupsListView.setAdapter(groupAdapter);

            mAppgroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                    // Disabled rows ignore clicks.
                    if (!view.isEnabled())
                        return;

                    // Positions past the adapter's count belong to the footer. The flag lets
                    // onGroupsChanged add this app to the group once it appears.
                    if (position >= groupAdapter.getCount()) {
                        newGroupRequested = true;
                        showGroupDialog(null);
                    } else {
                        DrawerGroup group = (DrawerGroup) mAppgroupsListView.getItemAtPosition(position);
                        DrawerGroup.Editor state = groupsHelper.getState(group);
                        // The new state is the inverse of the row's current check mark. getView
                        // draws that mark from the resolver, and notifyDataSetChanged rebinds the
                        // rows to show the updated state.
                        boolean checked = !((Checkable) view).isChecked();
                        if (checked) {
                            state.add(targetInfo.componentName);
                        } else {
                            state.include(targetInfo.componentName);
                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            });
            // A long press on a group opens it for editing. On the footer it is not consumed, so
            // the long press falls through.
            mAppgroupsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!view.isEnabled())
                        return false;

                    if (position >= groupAdapter.getCount()) {
                        return false;
                    } else {
                        DrawerGroup group = (DrawerGroup) mAppgroupsListView.getItemAtPosition(position);
                        showGroupDialog(group);
                    }

                    return true;
                }
            });

            // Registers for onGroupsChanged. onDestroyView and onCancel remove the listener again.
            store.addListener(this);

            onDialogLoaded(editDialog);
        } else { // Shortcut or folder
            itemInfo = info;
            // Shortcuts get a target only if their intent names an explicit component. Items that
            // are not intent items are titled and treated as folders.
            if (itemInfo instanceof IntentItemInfo) {
                final Intent shortcutIntent = ((IntentItemInfo) itemInfo).intent;
                if (shortcutIntent.getComponent() != null) {
                    targetInfo = new AppLaunchKey(shortcutIntent.getComponent(), itemInfo.user);
                } else
                    targetInfo = null;

                editDialog.setTitle(R.string.edit_shortcut);
            } else {
                editDialog.setTitle(R.string.edit_folder);
            }

            // Without a target there is no label lookup and no component or badge row. appLabel is
            // reset explicitly so a stale value cannot affect saveChanges.
            if (targetInfo != null) {
                PackageManager pm = getActivity().getPackageManager();
                try {
                    appLabel = pm.getActivityInfo(targetInfo.componentName, 0).loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    appLabel = null;
                }

                updateComponentViews();
            } else
                appLabel = null;

            ArrayList<CharSequence> strings = new ArrayList<>();
            if (appLabel != null) {
                strings.add(appLabel);
            }
            if (itemInfo.title != null && !TextUtils.equals(appLabel, itemInfo.title)) {
                strings.add(itemInfo.title);
            }
            // The plain ArrayAdapter filters suggestions against the typed text, unlike the drawer
            // branch.
            ArrayAdapter<CharSequence> adapt = new ArrayAdapter<>(dialogContext,
                    android.R.layout.simple_dropdown_item_1line, strings);
            mLabel.setAdapter(adapt);
            mLabel.setThreshold(1);

            // The working action is seeded from the item only on first inflation. Saved instance
            // state below can still replace it.
            if (isFirstInflation) {
                flingIntent = itemInfo.flingUpTarget;
            }

            if (isFirstInflation) {
                mLabel.setText(itemInfo.title);
                hideDropDown(mLabel);
            }

            // The night-mode button appears only for the app-drawer shortcut, and only while
            // automatic night-mode drawer icons are enabled. It opens settings at the night-mode
            // target, clearing the task.
            if (NovaLauncher.isAppDrawerShortcut(info) && LauncherPrefs.getInstance().nightModeAutoDrawerIcon.get()) {
                mNightMode.setVisibility(View.VISIBLE);
                mNightMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent launch = new Intent(LauncherAction.NOVA_SETTINGS.toIntent());
                        launch.putExtra("target", "night_mode");
                        launch.putExtra("includeTopLevel", false);
                        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(launch);
                    }
                });
            }

            updateFlingViews();

            updateIcon(nightMode == 0);

            onDialogLoaded(editDialog);
        }

        // These keys match those written in onSaveInstanceState. A missing key yields false or
        // null, which resets useDefaultIcon and leaves customBitmap unset.
        if (savedState != null) {
            mFlingOpenFolderSwitch.setChecked(savedState.getBoolean("flingAsTap"));
            customBitmap = savedState.getParcelable("iconBitmap");
            useDefaultIcon = savedState.getBoolean("useDefaultIcon");
            flingIntent = savedState.getParcelable("flingUpIntent");
            if (flingIntent != null) {
                mFlingAction.setText(flingIntent.name);
            }
            updateIcon(true);
        }

        // A result that arrived before binding is handled now that itemInfo is set. It is cleared
        // afterwards so it is not applied twice.
        if (pendingResult != null) {
            handleActivityResult(pendingResult.requestCode, pendingResult.resultCode, pendingResult.data);
        }
        pendingResult = null;
    }

    private void hideDropDown(final AutoCompleteTextView view) {
        view.dismissDropDown();
    }

    /**
     * Fling controls apply only to non-drawer items, and only when unreadCountActive is set. The
     * open-folder switch appears for folders alone. setChecked fires the switch listener when the
     * state changes, which can seed a default action and recompute the icon.
     */
    private void updateFlingViews() {
        if (BadgePrefs.DEFAULT.unreadCountActive && !(itemInfo != null && itemInfo instanceof ItemDisplay)) {
            mFlingOpenFolderSwitch.setVisibility(itemInfo instanceof FolderInfo ? View.VISIBLE : View.GONE);
            mFlingOpenFolderSwitch.setChecked(itemInfo instanceof FolderInfo && ((FolderInfo) itemInfo).flingAsTap);
            mFlingAction.setVisibility(View.VISIBLE);
            mFlingActionLabel.setVisibility(View.VISIBLE);
            updateFlingActionText();
        } else {
            mFlingOpenFolderSwitch.setVisibility(View.GONE);
            mFlingAction.setVisibility(View.GONE);
            mFlingActionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the in-progress edits. populateDialog reads back the picked icon, the action, the tap
     * flag and useDefaultIcon after the item is bound.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (customBitmap != null) {
            outState.putParcelable("iconBitmap", customBitmap);
        }
        if (flingIntent != null) {
            outState.putParcelable("flingUpIntent", flingIntent);
        }
        outState.putBoolean("flingAsTap", mFlingOpenFolderSwitch.isChecked());
        outState.putBoolean("useDefaultIcon", useDefaultIcon);
        outState.putBoolean("showBadge", mShowBadge.isChecked());
    }

    /**
     * With no action set, the button reads "none".
     */
    public void updateFlingActionText() {
        if (flingIntent != null) {
            mFlingAction.setText(flingIntent.name);
        } else {
            mFlingAction.setText(R.string.none);
        }
    }

    /**
     * Updates the wrapper first, so the state list read next and the cursor/handle drawables use
     * the new colour. The action buttons are tinted only once this.dialog exists. Before that, the
     * builder's colours carry the tint.
     */
    private void applyTint(int tintColor) {
        dialogContext.setTintColor(tintColor);
        ColorStateList tintList = dialogContext.getTintStateList();

        mLabelHint.setTextColor(tintColor);
        if (dialog != null) {
            dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(tintColor);
            dialog.getActionButton(DialogAction.POSITIVE).setTextColor(tintColor);
        }

        ThemeColors2.tintView(mLabel, ColorStateList.valueOf(tintColor));
        mFlingActionLabel.setTextColor(tintColor);
        ThemeColors2.tintView(mFlingAction, 2, tintColor);
        mFlingOpenFolderSwitch.setTint(tintColor);
        ThemeColors2.tintView(mFlingOpenFolderSwitch, tintList);
        mShowBadgeHint.setTextColor(tintColor);
        mShowBadge.setTint(tintColor);
        ThemeColors2.tintView(mShowBadge, tintList);
        if (groupAdapter != null)
            groupAdapter.applyTint(tintColor);
    }

    /**
     * The displayed icon is chosen in this order: the picked bitmap, then the default bitmap when
     * reverting, then the folder's first-item icon, then the item's own icon. The first-item icon
     * applies to a folder that opens on tap with the "first item" action and no custom bitmap
     * kept. With recalcTint, the accent is also recomputed from that icon.
     */
    public void updateIcon(boolean recalcTint) {
        Bitmap displayIcon = null;
        if (customBitmap != null) {
            displayIcon = customBitmap;
        } else if (useDefaultIcon) {
            displayIcon = defaultBitmap;
        }

        if (displayIcon == null && itemInfo != null) {
            if ((useDefaultIcon || !itemInfo.hasCustomBitmap) && itemInfo instanceof FolderInfo && mFlingOpenFolderSwitch.isChecked() &&
                    flingIntent != null && LauncherAction.fromIntent(flingIntent.intent) == LauncherAction.FIRST_ITEM_IN_FOLDER) {
                displayIcon = ((FolderInfo)itemInfo).getFolderIcon();
            } else
                displayIcon = itemInfo.loadIcon(getActivity(), iconCache);
        }

        if (recalcTint) {
            // The starting tint is used as is when there is no icon. Otherwise a body-text colour
            // is picked from the icon's Palette, with the launcher's theme deciding whether it
            // must suit a light background.
            int tint = ResourceThemes.isDark(getResources()) ? 0xfff7f7f7 : 0xff263238; // Assume white / dark intial tint

            if (displayIcon != null) {
                Palette palette = Palette.generate(displayIcon);
                tint = SwatchTextPicker.pickBodyTextColor(palette, !getLauncher().isDarkTheme());
            }
            tintColor = tint;
            applyTint(tint);
        }

        // The drawable is created even when displayIcon is null.
        BitmapIconDrawable bmpDrawable = new BitmapIconDrawable(displayIcon);
        mIconView.setImageDrawable(bmpDrawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the icon picker with request code 103. Folders send their rendered default
            // bitmap. Otherwise intent items and app items send their launch intent, so the picker
            // can offer the stock icon.
            case R.id.icon:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                Bitmap b = null;
                if (itemInfo instanceof FolderInfo)
                {
                    b = loadIconBitmap();
                }

                if (b == null) {
                    if (itemInfo instanceof IntentItemInfo) // App shortcut
                        intent.putExtra("defaultIconIntent", ((IntentItemInfo) itemInfo).intent);
                    else if (itemInfo instanceof AppItem)
                        intent.putExtra("defaultIconIntent", ((AppItem) itemInfo).intent);
                } else {
                    intent.putExtra("defaultIcons", b);
                }

                // Passes the target size, the icon pack chosen in preferences (empty if none), and
                // return-data false.
                intent.putExtra("iconSize", iconSize);
                intent.putExtra("return-data", false);
                intent.putExtra("iconTheme", BadgePrefs.DEFAULT.prefs.getString("theme_icon_pack", ""));
                intent.setClass(getActivity(), PickerActivity.class);
                startActivityForResult(intent, 103);
                break;
            case R.id.fling_action:
                // Opens the action chooser with request code 100. The "first item in folder"
                // choice is offered only when the item is a folder.
                Intent intent2 = new Intent(getActivity(), ChooseActionIntentActivity.class);
                intent2.putExtra("showFolderFirstItem", itemInfo instanceof FolderInfo);
                startActivityForResult(intent2, 100);

                break;
        }
    }

    /**
     * Results can arrive before the item is bound. Only one is kept, so a second result before
     * binding replaces the first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (itemInfo == null) {
            pendingResult = new PendingActivityResult(requestCode, resultCode, data);
        } else
            handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only RESULT_OK is handled. Cancelled pickers leave every working field unchanged.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    // A revert request loads the stock icon into defaultBitmap and drops any
                    // picked bitmap. updateIcon then shows it through the useDefaultIcon branch.
                    if (data.getBooleanExtra("useDefaultIcon", false)) {
                        defaultBitmap = loadIconBitmap();
                        useDefaultIcon = true;
                        customBitmap = null;
                        updateIcon(true);
                        break;
                    }

                    // A returned URI is decoded at the largest icon size and density. Otherwise
                    // the bitmap is taken from the "icon" extra.
                    Uri uri = data.getData();
                    Bitmap result = null;
                    if (uri != null) {
                        BadgePrefs.SettingsTypes.IconSize is = BadgePrefs.DEFAULT.getLargestIconSize();
                        result = BitmapUtils.decodeUri(activity, uri, is.getDensity(), is.getSize(), is.getSize());
                    } else
                        result = data.getParcelableExtra("icon");

                    if (result != null) {
                        // Only the width is checked. Example: with iconSize 192, a 512-pixel-wide
                        // result is rebuilt through createIconBitmap, while a 192-pixel-wide one
                        // is kept as is.
                        if (result.getWidth() != iconSize) {
                            customBitmap = Utilities.createIconBitmap(new BitmapDrawable(getResources(), result), activity);
                        } else
                            customBitmap = result;
                        useDefaultIcon = false;
                        updateIcon(true);
                    }
                    break;
                case 100:
                    // The chooser's result is converted to a named intent, which sets the button
                    // text. The icon is refreshed because the chosen action can change the folder
                    // icon.
                    flingIntent = NamedIntent.fromShortcutIntent(data);
                    updateFlingActionText();
                    updateIcon(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the stock icon for the item. A non-null defaultBitmap is returned first. Otherwise it
     * asks the model for folders, the icon cache for apps, and the shortcut's resource icon, then
     * its intent icon, then a generic icon for shortcuts.
     */
    private Bitmap loadIconBitmap() {
        Bitmap defaultIcon = null;
        if (defaultBitmap != null) {
            defaultIcon = defaultBitmap;
        } else if (itemInfo instanceof FolderInfo) { // folderinfo
            // A folder that is not itself a drawer item takes the icon of the matching drawer
            // folder item in the model, if one exists.
            if (!(itemInfo instanceof FolderItem)) {
                ItemDisplay item = getLauncher().getModel().findItem(itemInfo);
                if (item != null && item instanceof FolderItem) defaultIcon = item.loadIcon(getActivity(), iconCache);
            }
            if (defaultIcon == null) {
                defaultIcon = defaultBitmap;
            }
        } else if (itemInfo instanceof AppItem) { // app
            AppItem app = (AppItem) itemInfo;
            // Apps without a custom icon return their stored bitmap. Otherwise the launch activity
            // is resolved for the item's user and the icon cache supplies the stock icon.
            if (!app.hasIcon()) {
                defaultIcon = app.iconBitmap;
            } else {
                AppInfoSource source = LauncherAppsHelper.getInstance(getActivity()).resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(app.getLaunchComponent()), app.user);
                defaultIcon = iconCache.getIconForInfo(source);

            }
        } else { // app shortcut

            PackageManager pm = getActivity().getPackageManager();
            try {
                // Shortcut icons are looked up by resource name in the owning package. Any
                // failure, such as a missing package, is swallowed and leaves defaultIcon null for
                // the fallbacks below.
                String resource = itemInfo.iconResource.resourceName;
                String packageName = itemInfo.iconResource.packageName;

                Resources resources = pm.getResourcesForApplication(packageName);
                if (resources == null || TextUtils.isEmpty(resource)) {
            		defaultIcon = null;
            	} else {
                    final int id = resources.getIdentifier(resource, null, null);
                    // This package's all-apps resource is replaced by the icon cache's app-drawer
                    // icon rather than being loaded as a plain resource.
                    if ("com.qualemex.launcher".equals(packageName) && (id == R.drawable.ic_allapps || id == R.mipmap.ic_allapps)) {
                    	defaultIcon = iconCache.getAppDrawerIcon();
                    } else
                		defaultIcon = iconCache.loadResourceIcon(resources, id);
            	}
            } catch (Exception e1) {
            }
            // Intent items fall back to the icon resolved from their intent and user.
            if (defaultIcon == null && itemInfo instanceof IntentItemInfo) {
                defaultIcon = iconCache.getIntentIcon(((IntentItemInfo) itemInfo).intent, itemInfo.user);
            }
            // As a last resort, deletable items (or a null item) get the generic launcher icon.
            if ((itemInfo == null || itemInfo.isDeletable()) && defaultIcon == null) {
            	defaultIcon =  iconCache.loadResourceIcon(getActivity().getResources(), R.mipmap.ic_launcher_default);
            }
        }
        return defaultIcon;
    }

    /**
     * Opens the add/edit group dialog for currentGroup, or for a new group when it is null. A
     * single-item folder preview built from the current icon serves as its image. Saving goes
     * through DialogAddDrawerGroupHelper. The group store then notifies onGroupsChanged, which
     * refreshes the list.
     */
    void showGroupDialog(final DrawerGroup currentGroup) {

        ViewGroup dialogContent = (ViewGroup) LayoutInflater.from(dialogContext).inflate(R.layout.dialog_add_drawergroup_secondary, null);
        ImageView icon = (ImageView) dialogContent.findViewById(R.id.icon);

        FolderPreview preview = new FolderPreview(dialogContext);
        // The preview is a 56dp square with the top padding at size / 1.2. Example: at density 2,
        // the size is 112 px and the top padding is round(93.33) = 93 px.
        int size = DimenUtils.dpToPx(56);
        int paddingTop = MathUtil.round(size / 1.2f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        List<View> views = new ArrayList<>();
        BubbleTextView v = new BubbleTextView(dialogContext);
        v.setIcon(mIconView.getDrawable());
        views.add(v);
        preview.setLayout(size, paddingTop, size);
        preview.draw(canvas, views, null, true, false, null);
        // Detaches the bitmap so the canvas no longer draws into it after rendering.
        canvas.setBitmap(null);
        BitmapIconDrawable bid = new BitmapIconDrawable(bitmap);
        icon.setImageDrawable(bid);

        Bundle groupDialogExtras = new Bundle();
        groupDialogExtras.putBoolean("FOLDER_VS_TAB", true);
        groupDialogExtras.putInt("TINT_COLOR", tintColor);
        // Editing passes the existing title, id, type, hide flag and colour, with no type spinner.
        // A new group shows the spinner and defaults to a folder app group.
        if (currentGroup != null) {
            groupDialogExtras.putString("TITLE", currentGroup.title);
            groupDialogExtras.putLong("EDIT_ID", currentGroup.id);
            groupDialogExtras.putString("TAB_TYPE", currentGroup.type.name());
            groupDialogExtras.putBoolean("SHOW_SPINNER", false);
            groupDialogExtras.putBoolean("HIDE_APPS", currentGroup.hideApps);
            groupDialogExtras.putInt("TABCOLOR", currentGroup.color);
        } else
        {
            groupDialogExtras.putBoolean("SHOW_SPINNER", true);
            groupDialogExtras.putString("TAB_TYPE", GroupContract.Groups.DrawerGroupType.FOLDER_APP_GROUP.name());
        }
        // Kept in a field so the positive callback can call save on it.
        addGroupHelper = new DialogAddDrawerGroupHelper(getActivity(), dialogContext, dialogContent, groupDialogExtras);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(dialogContext)
                .title(currentGroup != null ? "Edit group" : "Add group")
                .customView(dialogContent, false)
                .positiveColor(tintColor)
                .widgetColor(tintColor)
                .positiveText(R.string.add)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog groupDialog) {
                        addGroupHelper.save();
                        dialog.hideCircularReveal();
                    }

                    @Override
                    public void onNegative(MaterialDialog groupDialog) {
                        dialog.hideCircularReveal();
                    }
                });
        // The group dialog is shown through the edit dialog's showCircularReveal. Both buttons end
        // with hideCircularReveal.
        dialog.showCircularReveal(builder);
    }

    /**
     * Suggestion adapter for drawer entries. Its filter replaces ArrayAdapter's prefix filter.
     */
    static class LabelSuggestionAdapter extends ArrayAdapter<CharSequence> {

        private Filter filter;

        public LabelSuggestionAdapter(Context context, int resource, List<CharSequence> objects) {
            super(context, resource, objects);
            filter = new CountingFilter();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        // Never narrows the suggestions: every entry is offered regardless of the typed text
        class CountingFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // Reports the full count and publishes nothing, so the adapter's contents are
                // never replaced by a filter pass.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {}
        }
    }


    /**
     * Set in onCreateDialog and read by every method that inflates views, tints them, or resolves
     * colours.
     */
    TintingContextWrapper dialogContext;
    /**
     * Created in populateDialog for drawer entries only, so it stays null for shortcuts and
     * folders. saveChanges checks for null before calling saveStates.
     */
    GroupStore.GroupResolver groupsHelper;

    GroupListAdapter groupAdapter;
    private CheckedTextView newGroupItem = null;
    /**
     * Set when the footer row is clicked. onGroupsChanged clears it once the new group has been
     * found and this app added to it.
     */
    boolean newGroupRequested = false;

    /**
     * Lists drawer groups as check rows. Each row's check state comes from the resolver's pending
     * state, not from ListView choice mode, so unsaved edits show at once.
     */
    class GroupListAdapter extends BaseAdapter {

        ArrayList<DrawerGroup> groups;
        private int itemLayout;
        Drawable folderIcon;
        Drawable tabIcon;

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        GroupListAdapter(Context context, int itemLayout, ArrayList<DrawerGroup> groups) {
            this.itemLayout = itemLayout;
            folderIcon = ContextCompat.getDrawable(context, R.drawable.ic_pref_folder);
            tabIcon = ContextCompat.getDrawable(context, R.drawable.ic_pref_tab);
            this.groups = groups;
        }

        /**
         * The folder and tab icons are shared by every row, so tinting them once covers the whole
         * list. The footer row is tinted too, and invalidation redraws all rows.
         */
        public void applyTint(int tintColor) {
            ThemeColors2.tintDrawable(folderIcon, tintColor);
            ThemeColors2.tintDrawable(tabIcon, tintColor);
            ThemeColors2.tintView(newGroupItem, 0, tintColor);
            notifyDataSetInvalidated();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as is. New rows have their padding removed to match the
            // footer.
            CheckedTextView v = (CheckedTextView) convertView;

            if (v == null) {
                v = (CheckedTextView) LayoutInflater.from(dialogContext).inflate(itemLayout, parent, false);
                v.setPadding(0, 0, 0, 0);
            }

            DrawerGroup group = getGroup(position);
            Drawable icon = group instanceof DrawerGroup.FolderGroup ? folderIcon : tabIcon;
            v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            v.setText(group.title);
            // Uses the resolver's pending state, so toggles made in this dialog appear before they
            // are saved.
            boolean checked = groupsHelper.containsComponent(group, targetInfo.componentName);
            v.setChecked(checked);

            // A checked row shows a checkbox. An unchecked main app group shows a radio button
            // when more than one group is listed. Every other row shows a checkbox. All of them
            // are tinted with the wrapper's state list.
            v.setCheckMarkDrawable(ThemeColors2.tintDrawable(
                    checked ? ContextCompat.getDrawable(dialogContext, R.drawable.abc_btn_check_material) :
                            group instanceof DrawerGroup.MainAppGroup && getCount() > 1 ?
                                    ContextCompat.getDrawable(dialogContext, R.drawable.abc_btn_radio_material) :
                                    ContextCompat.getDrawable(dialogContext, R.drawable.abc_btn_check_material), dialogContext.getTintStateList()));

            return v;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions. Nothing depends on stable ids across changes.
            return position;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        public DrawerGroup getGroup(int position) {
            return groups.get(position);
        }

    }

    /**
     * Context whose Resources recolour the text cursor and selection-handle drawables. Calling
     * setTintColor later also recolours drawables that were already handed out.
     */
    public static class TintingContextWrapper extends DayNightContextWrapper {
        Resources resources;
        private TintResourceCache tintCache;

        /**
         * Shared by the wrapper and its Resources. It holds the current filter and weak references
         * to every tinted drawable, so a colour change reaches them without keeping them alive.
         */
        static class TintResourceCache {
            private int currentColor = 0;
            private ColorFilter tintFilter = null;
            private ArrayList<WeakReference<Drawable>> tintedDrawables = new ArrayList<>();
            Resources resources;
            Context context;
            private ColorStateList tintStates;

            public TintResourceCache(Context context, Resources resources) {
                this.resources = resources;
                this.context = context;
            }

            public void setTintColor(int tintColor) {
                // Setting the same colour again does nothing. Since currentColor starts at 0, a
                // first call with 0 leaves tintFilter and tintStates null.
                if (currentColor != tintColor) {
                    tintFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    currentColor = tintColor;
                    // Recolours live drawables and drops references whose drawables have been
                    // garbage collected.
                    for (Iterator<WeakReference<Drawable>> it = tintedDrawables.iterator(); it.hasNext(); ) {
                        Drawable d = it.next().get();
                        if (d == null) {
                            it.remove();
                        } else
                            d.setColorFilter(tintFilter);
                    }
                    int colorControlNormal = ThemeColors2.resolveColor(context, R.attr.colorControlNormal);

                    // ColorStateList uses the first row whose states all match, so order matters.
                    // Disabled is checked first, and the empty set last is the default. Example: a
                    // checked, enabled switch matches row 4 (tint colour), while a disabled one
                    // matches row 0.
                    int[][] states = new int[7][];
                    int[] colors = new int[7];
                    states[0] = new int[]{-android.R.attr.state_enabled};
                    TypedValue t = new TypedValue();
                    context.getTheme().resolveAttribute(R.attr.colorControlNormal, t, true);
                    float elevation = t.getFloat();
                    colors[0] = ThemeColors2.resolveColor(context, R.attr.colorControlNormal, elevation);

                    states[1] = new int[]{android.R.attr.state_focused};
                    colors[1] = tintColor;

                    states[2] = new int[]{android.R.attr.state_activated};
                    colors[2] = tintColor;

                    states[3] = new int[]{android.R.attr.state_pressed};
                    colors[3] = tintColor;

                    states[4] = new int[]{android.R.attr.state_checked};
                    colors[4] = tintColor;

                    states[5] = new int[]{android.R.attr.state_selected};
                    colors[5] = tintColor;

                    states[6] = new int[]{};
                    colors[6] = colorControlNormal;
                    tintStates = new ColorStateList(states, colors);
                }
            }

            public ColorStateList getTintStateList() {
                return tintStates;
            }
        }

        /**
         * The replacement keeps the kind of the base Resources: a DrawableCacheResources base gets
         * a subclass of that type, and any other base gets a plain Resources copy.
         */
        TintingContextWrapper(Context base, int themeResId) {
            super(base, themeResId);

            Resources res = base.getResources();
            tintCache = new TintResourceCache(this, res);
            if (res instanceof DrawableCacheResources) {
                resources = new TintingResourcesWrapper(base, tintCache, (DrawableCacheResources) res);
            } else
                resources = new TintingResources(tintCache, res);

        }

        @Override
        public Resources getResources() {
            return resources;
        }

        public ColorStateList getTintStateList() {
            return tintCache.getTintStateList();
        }

        public void setTintColor(int tintColor) {
            tintCache.setTintColor(tintColor);
        }
    }

    /**
     * A Resources copy built from the original's assets, metrics and configuration. It intercepts
     * drawable loads to tint the cursor and handles.
     */
    static class TintingResources extends Resources {

        private TintingContextWrapper.TintResourceCache tintCache;

        public TintingResources(TintingContextWrapper.TintResourceCache tintCache, Resources original) {
            super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
            this.tintCache = tintCache;
        }

        @Override
        public Drawable getDrawable(int id) {
            Drawable drawable = super.getDrawable(id);
            // Only the four cursor/handle ids are tinted. mutate keeps the filter from leaking
            // into other drawables that share the same constant state. The current filter, if any,
            // is applied now, and the reference is recorded for later colour changes.
            if (id == R.drawable.pois_text_cursor_material || id == R.drawable.pois_text_select_handle_left_material || id == R.drawable.pois_text_select_handle_middle_material || id == R.drawable.pois_text_select_handle_right_material) {
                drawable.mutate();
                if (tintCache.tintFilter != null) {
                    drawable.setColorFilter(tintCache.tintFilter);
                }
                tintCache.tintedDrawables.add(new WeakReference<>(drawable));
            }

            return drawable;
        }

        @TargetApi(21)
        @Override
        public Drawable getDrawable(int id, Theme theme) {
            Drawable drawable = super.getDrawable(id, theme);
            if (id == R.drawable.pois_text_cursor_material || id == R.drawable.pois_text_select_handle_left_material || id == R.drawable.pois_text_select_handle_middle_material || id == R.drawable.pois_text_select_handle_right_material) {
                drawable.mutate();
                if (tintCache.tintFilter != null) {
                    drawable.setColorFilter(tintCache.tintFilter);
                }
                tintCache.tintedDrawables.add(new WeakReference<>(drawable));
            }

            return drawable;
        }
    }

    /**
     * Same interception for bases that are DrawableCacheResources, keeping that class's behaviour
     * for every other load.
     */
    static class TintingResourcesWrapper extends DrawableCacheResources {
        private TintingContextWrapper.TintResourceCache tintCache;

        public TintingResourcesWrapper(Context context, TintingContextWrapper.TintResourceCache tintCache, DrawableCacheResources original) {
            super(context, original);
            this.tintCache = tintCache;
        }

        @Override
        public Drawable getDrawable(int id) {
            Drawable drawable = super.getDrawable(id);
            if (id == R.drawable.pois_text_cursor_material || id == R.drawable.pois_text_select_handle_left_material || id == R.drawable.pois_text_select_handle_middle_material || id == R.drawable.pois_text_select_handle_right_material) {
                drawable.mutate();
                if (tintCache.tintFilter != null) {
                    drawable.setColorFilter(tintCache.tintFilter);
                }
                tintCache.tintedDrawables.add(new WeakReference<>(drawable));
            }

            return drawable;
        }
    }

    /**
     * The group store may call this off the main thread, so the rebuild is posted to the UI
     * thread.
     */
    @Override
    public void onGroupsChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DrawerGroup> groups = loadGroups();
                // After a footer request, the first reloaded group not in the current list is
                // taken as the new one. This app is added to it in the pending state, and the flag
                // is cleared.
                if (newGroupRequested) {
                    // The group that was not listed before is the one just created
                    for (DrawerGroup group : groups) {
                        if (!groupAdapter.groups.contains(group)) {
                            groupsHelper.getState(group).add(targetInfo.componentName);
                            newGroupRequested = false;
                            break;
                        }
                    }
                }

                // The list is replaced in place, and the check marks are redrawn from the
                // resolver.
                groupAdapter.groups = groups;
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the sorted groups that can be shown as choices. It drops groups with no app source,
     * the hidden-apps group and, for a drawer folder, that folder's own group. It keeps only the
     * first main app group and removes any later ones.
     */
    private ArrayList<DrawerGroup> loadGroups() {
        ArrayList<DrawerGroup> groups = GroupStore.getInstance().getAllGroups();
        GroupStore.sortGroups(groups);

        DrawerGroup.FolderGroup fling = null;
        if (itemInfo instanceof FolderItem) {
            fling = ((FolderItem) itemInfo).check();
        }

        Iterator<DrawerGroup> iterator = groups.iterator();

        DrawerGroup temp = null;
        while (iterator.hasNext()) {
            DrawerGroup drawerGroup = iterator.next();
            if (drawerGroup.appSource == null || fling == drawerGroup || drawerGroup instanceof DrawerGroup.HiddenAppsGroup || fling == drawerGroup) {
                iterator.remove();
                continue;
            }

            // Only the first main app group is kept
            if (drawerGroup instanceof DrawerGroup.MainAppGroup) {
                if (temp != null) {
                    iterator.remove();
                    drawerGroup = temp;
                } else
                    temp = drawerGroup;
            }
        }

        return groups;
    }

    /**
     * No work is done for added shortcuts. The method returns false.
     */
    @Override
    public boolean onShortcutAdded(DrawerGroup.FolderGroup folderGroup, IntentItemInfo shortcut) {
        return false;
    }

    /**
     * No work is done for removed apps. The method returns false.
     */
    @Override
    public boolean onAppRemoved(DrawerGroup.FolderGroup folderGroup, ComponentName cn) {
        return false;
    }

    /**
     * The helper of the group dialog currently open, read by that dialog's positive callback.
     */
    DialogAddDrawerGroupHelper addGroupHelper;

    /**
     * Holds one activity result until the item is bound.
     */
    static final class PendingActivityResult {
        int requestCode, resultCode;
        Intent data;

        public PendingActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
