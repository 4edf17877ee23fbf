package app.launcher;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.util.Set;

/**
 * One shortcut that an app offers inside itself (an app shortcut, "deep shortcut"): given by the
 * system as a {@link ShortcutInfo} from Android 7.1 on, or read from the app's shortcuts XML by
 * {@link ShortcutParser} on older releases ({@link ShortcutInfo2}). It holds what the launcher
 * shows and what it needs to start the shortcut.
 */
public class ShortcutData {
    /**
     * Category of the intent that stands for a deep shortcut on the desktop; the shortcut itself
     * is named by its package, id and user.
     */
    public static final String INTENT_CATEGORY = "com.android.launcher3.DEEP_SHORTCUT";
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";

    private final ComponentName activity;
    private final String packageName;
    private final String id;
    private final CharSequence shortLabel;
    private final CharSequence longLabel;
    private final CharSequence disabledMessage;
    private final int rank;
    private final boolean enabled;
    private final ProfileHandle user;
    /**
     * The system's own record, kept to ask the system for the icon; null for a parsed shortcut.
     */
    private final ShortcutInfo info;
    protected Intent[] intents;
    protected Set<String> categories;

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public ShortcutData(final ShortcutInfo info) {
        this.info = info;
        this.activity = info.getActivity();
        this.packageName = info.getPackage();
        this.id = info.getId();
        this.shortLabel = info.getShortLabel();
        this.longLabel = info.getLongLabel();
        this.disabledMessage = info.getDisabledMessage();
        this.rank = info.getRank();
        this.enabled = info.isEnabled();
        this.user = ProfileHandle.of(info.getUserHandle());
        this.categories = info.getCategories();
    }

    protected ShortcutData(final ComponentName activity, final CharSequence shortLabel, final CharSequence longLabel,
            final CharSequence disabledMessage, final String id, final int rank, final ProfileHandle user,
            final boolean enabled) {
        this.info = null;
        this.activity = activity;
        this.packageName = activity.getPackageName();
        this.id = id;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.disabledMessage = disabledMessage;
        this.rank = rank;
        this.enabled = enabled;
        this.user = user != null ? user : ProfileHandle.current();
    }

    public String getId() {
        return id;
    }

    public ComponentName getActivity() {
        return activity;
    }

    public String getPackage() {
        return packageName;
    }

    public ProfileHandle getUser() {
        return user;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The short label, which fits under an icon; the long one only when the app gave no short one.
     */
    public CharSequence getLabel() {
        return !TextUtils.isEmpty(shortLabel) ? shortLabel : longLabel;
    }

    public Set<String> getCategories() {
        return categories;
    }

    /**
     * The intent placed on the desktop for this shortcut. A parsed shortcut has its own intents
     * and starts the last one, as the system does; a system shortcut hides them from the launcher,
     * so it is named by the deep-shortcut intent (package, id) that the launcher starts through
     * {@link LauncherApps#startShortcut}.
     */
    public Intent makeIntent() {
        if (intents != null && intents.length > 0) {
            return new Intent(intents[intents.length - 1]);
        }
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(INTENT_CATEGORY)
                .setComponent(activity)
                .setPackage(packageName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra(EXTRA_SHORTCUT_ID, id);
    }

    /**
     * The icon at the given density, or null when the system gives none (it does so only to the
     * default launcher).
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public Drawable getIcon(final Context context, final int density) {
        if (info == null) {
            return null;
        }
        try {
            final LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            return launcherApps != null ? launcherApps.getShortcutIconDrawable(info, density) : null;
        } catch (SecurityException | IllegalStateException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "ShortcutData{" + packageName + "/" + id + ", rank=" + rank + ", enabled=" + enabled
                + (disabledMessage != null ? ", disabled: " + disabledMessage : "") + "}";
    }
}
