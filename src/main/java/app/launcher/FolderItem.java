/*
 * Presents a drawer folder group as a drawer item. The constructor loads the folder's contents
 * from the model and registers this object as their listener. The folder appears under a component
 * name of the form FOLDER:<id> in this launcher's package. Static helpers build and parse that
 * name, so callers can tell folder entries from apps and recover the folder id. syncFolderContents
 * writes the folder's current shortcuts back into the group's component set and saves it through
 * the group's editor.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

public class FolderItem extends FolderInfo
                        implements ItemDisplay, FolderContents.FolderListener
{
    private ComponentName componentName;
    private AppLaunchKey cachedInfo;

    
    DrawerGroup.FolderGroup folderData;
    
    public FolderItem(DrawerGroup.FolderGroup folderData) {
        id = folderData.getFolderId();
        this.folderData = folderData;
        title = folderData.title;
        // Contents are loaded by the id just taken from the group, before this object registers as
        // their listener and attached folder.
        contents = LauncherAppState.getInstance().getModel().loadFolder(id);
        contents.addListener(this);
        contents.attachFolder(this);
    }
    
    public long getFolderId() {
        return folderData.id;
    }
    
    public DrawerGroup.FolderGroup check() {
        return folderData;
    }

    @Override
    public ComponentName getComponentName() {
        // Built on first use and cached, so it reflects the id as it was at that moment.
        if(componentName == null)
            componentName = folderComponentFor(id);
        return componentName;
    }

    @Override
    public ComponentName getLaunchComponent() {
        return getComponentName();
    }
    
    public static ComponentName folderComponentFor(long id) {
        // For id 42 the class name is "FOLDER:42".
        return new ComponentName("com.qualemex.launcher", "FOLDER:" + id);
    }
    
    public static boolean isFolderComponent(ComponentName cn) {
        return getFolderIdOf(cn) != -1;
    }

    public static long getFolderIdOf(ComponentName cn) {
        // Returns -1 for null, for a different package, for a missing prefix, or for a non-numeric
        // suffix such as "FOLDER:abc"; "FOLDER:7" gives 7. A folder id of -1 therefore cannot be
        // recognised.
        if(cn != null
                && "com.qualemex.launcher".equals(cn.getPackageName())
                && cn.getClassName().startsWith("FOLDER:")) {
            try {
                return Long.parseLong(cn.getClassName().substring("FOLDER:".length()));
            }
            catch(NumberFormatException xz) {}
        }
        return -1;
    }
    
    public static long getItemIdForComponent(ComponentName cn) {
        final long fid = FolderItem.getFolderIdOf(cn);
        // Maps the folder id to its item id through FolderContents.toItemId and passes -1 through
        // unchanged.
        return fid != -1 ? FolderContents.toItemId(fid) : -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.all_apps_folder;
    }
    
    public static final Intent createOpenIntent(long fid) {
        Intent i = LauncherAction.OPEN_FOLDER.toIntent();
        i.putExtra("FOLDER_ID", fid);
        return i;
    }

    @Override
    public Intent getOpenIntent() {
        return createOpenIntent(this.id);
    }

    @Override
    public void setHighlighted(boolean on) {
        
    }

    @Override
    public boolean hasIcon() {
        // The folder has an icon only when it is marked as having a custom bitmap and that bitmap
        // is present.
        return hasCustomBitmap && iconBitmap != null;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public void onItemBound(final IntentItemInfo shortcutInfo) {
    }

    @Override
    public void onItemRemoved(final IntentItemInfo shortcutInfo) {
    }
    
    @Override
    public void syncFolderContents() {
        final ContentResolver resolver = LauncherAppState.getInstance().getAppContext().getContentResolver();
        final GroupStore.ComponentSet appSource = folderData.appSource;
        final HashSet<ComponentName> includedApps = new HashSet<>(this.contents.size());
        final DrawerGroup.FolderGroup.FolderEditor edit = (DrawerGroup.FolderGroup.FolderEditor) folderData.edit();

        for(final IntentItemInfo shortcutInfo : this.contents) {
            final Intent intent = shortcutInfo.intent;
            // Entries with invalid intents are skipped and not recorded as included, so the second
            // pass drops their components from the group.
            if(!IntentItemInfo.isValidIntent(intent)) continue;

            final ComponentName componentName = intent.getComponent();
            // Apps in the folder that the group's set lacks are added through the editor.
            if(!appSource.contains(componentName)) {
                edit.add(componentName);
            }
            includedApps.add(componentName);
        }

        // Components in the group's set that no longer appear in the folder are removed from the
        // live set through the iterator and also passed to edit.include.
        for (final Iterator<ComponentName> iterator = appSource.getComponents().iterator(); iterator.hasNext();) {
            ComponentName componentName = iterator.next();
            if(!includedApps.contains(componentName)) {
                iterator.remove();
                edit.include(componentName);
            }
        }

        // Saved once, after both passes have recorded their changes.
        edit.saveQuietly(resolver, true);
    }
    

    @Override
    public int getIconSource() {
        return hasIcon() ? 1 : 0;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }
    
    @Override
    public void setTitle(CharSequence newTitle) {
        // Assigns only when the text actually differs; TextUtils.equals also treats two nulls as
        // equal.
        if(!TextUtils.equals(newTitle, title))
            title = newTitle;
    }

    
    @Override
    public AppLaunchKey getIconKey() {
        if(cachedInfo == null)
            cachedInfo = new AppLaunchKey(getComponentName(), ProfileHandle.current());
        return cachedInfo;
    }

    /**
     * The profile the folder belongs to, as for the apps in the drawer.
     */
    @Override
    public ProfileHandle getIconInfo() {
        return user;
    }

    @Override
    public String toString() {
        return "Drawer" + super.toString();
    }
}
