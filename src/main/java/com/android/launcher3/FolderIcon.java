package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.qualemex.launcher.NovaLauncher;

import app.launcher.BadgeManager;
import app.launcher.CellIconSpecs;
import app.launcher.FolderInfo;
import app.launcher.FolderPreview;
import app.launcher.IntentItemInfo;

/**
 * A folder as it sits on the home screen or in the dock: its title, and as icon a preview of the
 * first items drawn by FolderPreview. Tapping it opens its Folder; the preview follows the
 * folder's contents through its Folder.
 */
public class FolderIcon extends BubbleTextView {
    protected NovaLauncher launcher;
    protected FolderInfo folderInfo;
    protected Folder folder;
    private final FolderPreview preview;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new FolderPreview(context);
    }

    /** Shows the folder; the folder redraws this icon when its contents change. */
    public void bind(NovaLauncher launcher, FolderInfo info, Folder folder) {
        this.launcher = launcher;
        this.folderInfo = info;
        this.folder = folder;
        folder.setFolderIcon(this);
        setTag(info);
        updateAppearance();
    }

    public Folder getFolder() {
        return folder;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /** Forgets the folder's data, before the icon is rebound to another folder. */
    public void unbindInfo() {
        folderInfo = null;
    }

    /** Takes the folder's title and redraws the preview. */
    public void updateAppearance() {
        if (folderInfo != null) {
            setText(folderInfo.title);
            setContentDescription(folderInfo.title);
        }
        refreshPreview();
    }

    /**
     * Takes the container's icon size and installs the preview as icon, without drawing it yet:
     * a recycled drawer icon calls refreshPreview itself once it is on screen.
     */
    public void setupIcon(CellIconSpecs specs) {
        final PreviewDrawable drawable = new PreviewDrawable();
        setIcon(drawable);
        if (specs.iconSizePx > 0 && specs.iconSizePx != getIconSize()) {
            drawable.setBounds(0, 0, specs.iconSizePx, specs.iconSizePx);
            setCompoundDrawables(null, drawable, null, null);
        }
    }

    /** Draws the preview again from the folder's item views. */
    public void refreshPreview() {
        if (!(getCompoundDrawables()[1] instanceof PreviewDrawable)) {
            setIcon(new PreviewDrawable());
        }
        invalidate();
    }

    /** The preview at the icon size, drawn from whatever the folder holds when it draws. */
    private class PreviewDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (folder == null) {
                return;
            }
            final int size = getBounds().width();
            preview.setLayout(size, size, size);
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            preview.draw(canvas, folder.getItemViews(), null, true, false, null);
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return getIconSize();
        }

        @Override
        public int getIntrinsicHeight() {
            return getIconSize();
        }

        @Override
        public void setAlpha(int alpha) {
            preview.setAlpha(alpha / 255f);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** A folder's badge counts the notifications of every app in it. */
    @Override
    protected int getBadgeCount() {
        int count = 0;
        if (folderInfo != null) {
            for (IntentItemInfo item : folderInfo.contents) {
                final ComponentName component = item.getComponentName();
                if (component != null) {
                    count += BadgeManager.getInstance().getCount(component.getPackageName(), item.user);
                }
            }
        }
        return count;
    }
}
