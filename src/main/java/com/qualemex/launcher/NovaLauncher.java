package com.qualemex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Folder;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;

import app.launcher.DelayedHandler;
import app.launcher.ErrorLogger;
import app.launcher.IconCache;

/**
 * The program's main activity, the HOME activity of the manifest. It is the Launcher with the
 * process-wide handles the rest of the app reaches it through: the running instance, its
 * component names, and the long press of home screen icons.
 */
public class NovaLauncher extends Launcher {
    public static final ComponentName NOVA_COMPONENT =
            new ComponentName("com.qualemex.launcher", NovaLauncher.class.getName());
    /** The launcher's component name in older versions, still found in saved shortcuts. */
    public static final ComponentName LEGACY_LAUNCHER_COMPONENT =
            new ComponentName("com.qualemex.launcher", "com.qualemex.launcher.Launcher");
    /** Set while the process is about to exit, e.g. after a backup is restored. */
    public static boolean sShuttingDown;

    private static NovaLauncher instance;

    private final IconLongPressHandler iconLongPressHandler = new IconLongPressHandler();

    /** The running launcher, or null while none is created. */
    public static NovaLauncher getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        // Keeps the model loaded for when the launcher is gone.
        startService(new Intent(this, NovaService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /** Sends the throwable to the crash reports. */
    public static void reportError(Throwable t) {
        ErrorLogger.reportError(t);
    }

    /** Asks for a collection, e.g. before a large bitmap is decoded. */
    public static void forceGarbageCollection() {
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /** The folder the view is shown in, or null when it is not inside one. */
    public static Folder findParentFolder(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof Folder) {
                return (Folder) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** The app's private data directory, where the licence file is kept. */
    public static String getDataDirectory(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /** Builds the running launcher again, so every setting is read anew. */
    public static void restart() {
        if (instance != null) {
            instance.recreate();
        }
    }

    /** Loads the home screen again from the database. */
    public static void refresh() {
        if (instance != null) {
            instance.resetWorkspace();
        }
    }

    /** Icon and label settings changed: the home screen is built again with them. */
    public static void notifySettingsChanged() {
        restart();
    }

    /** Loads the home screen items again, as after a restore or an import. */
    public void resetWorkspace() {
        getModel().startLoader();
    }

    /** Builds the dock again from its settings and items. */
    public void refreshDock() {
        resetWorkspace();
    }

    /** Status bar changes (hiding the clock) queue on the background thread. */
    public DelayedHandler getStatusBarHandler() {
        return getBackgroundHandler();
    }

    /** The home screen is in front and has the focus. */
    public boolean isVisibleToUser() {
        return isFocusedResumed();
    }

    /** The drawer or a folder covers the home screen. */
    public boolean isOverlayShowing() {
        return state != State.WORKSPACE || getOpenFolder() != null;
    }

    public IconLongPressHandler getIconLongPressHandler() {
        return iconLongPressHandler;
    }

    /**
     * What a long press on a home screen or dock icon does: the icon is picked up and dragged,
     * unless the desktop is locked or a drag is already on.
     */
    public class IconLongPressHandler {
        private boolean handled;

        /** Forgets the previous press. */
        public void reset() {
            handled = false;
        }

        public boolean onLongPress(BubbleTextView view) {
            if (handled || !isDraggingEnabled() || getDragController().isDragging()
                    || !(view.getTag() instanceof IconCache)) {
                return false;
            }
            final IconCache item = (IconCache) view.getTag();
            if (item.container != Workspace.CONTAINER_DESKTOP && item.container != Hotseat.CONTAINER_HOTSEAT) {
                return false;
            }
            handled = true;
            getWorkspace().beginDragShared(view, new Point(view.getWidth() / 2, view.getHeight() / 2),
                    getWorkspace(), false);
            return true;
        }
    }
}
