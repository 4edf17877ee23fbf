package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.R;
import com.qualemex.launcher.preferences.widget.FolderAnimationPreference;

import java.util.ArrayList;
import java.util.List;

import app.launcher.BubbleLongClickListener;
import android.graphics.PointF;
import android.graphics.Rect;

import app.launcher.AppItem;
import app.launcher.CellIconSpecs;
import app.launcher.ColorUtils;
import app.launcher.DragSource;
import app.launcher.DropTarget;
import app.launcher.FolderContents;
import app.launcher.FolderInfo;
import app.launcher.IntentItemInfo;
import app.launcher.LauncherPrefs;

/**
 * The open view of a folder: its title over a grid of its items. The launcher keeps one per
 * folder, so the folder's icon can draw its preview from the same item views; opening it adds it
 * to the drag layer and closing removes it. While open it takes drops of apps, and its items are
 * dragged out of it.
 */
public class Folder extends LinearLayout implements FolderContents.FolderListener, DropTarget, DragSource,
        FolderAnimationPreference.CircleRevealView {
    private static final int MAX_COLUMNS = 4;

    private final NovaLauncher launcher;
    private final TextView title;
    private final CellLayout content;
    private final ArrayList<View> itemViews = new ArrayList<>();
    private FolderInfo info;
    private FolderIcon folderIcon;
    private CellIconSpecs iconSpecs;
    /** How far the CIRCLE opening animation has revealed the folder, 1 once it is whole. */
    private float circleProgress = 1f;
    private final Path circle = new Path();
    /** The folder's colour as it stood when the folder last opened, which its text is read on. */
    private int backgroundColor;

    public Folder(NovaLauncher launcher) {
        super(launcher);
        this.launcher = launcher;
        setOrientation(VERTICAL);
        final float density = getResources().getDisplayMetrics().density;
        final int padding = Math.round(16 * density);
        setPadding(padding, padding, padding, padding);
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        setBackground(background);
        setElevation(8 * density);
        setClickable(true);

        title = new TextView(launcher);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, 0, 0, padding / 2);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        content = new CellLayout(launcher);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the folder's items and follows later changes to them. */
    public void bind(FolderInfo info, CellIconSpecs iconSpecs) {
        this.info = info;
        this.iconSpecs = iconSpecs;
        title.setText(info.title);
        info.contents.addListener(this);
        rebuild();
    }

    public FolderInfo getInfo() {
        return info;
    }

    public void setFolderIcon(FolderIcon icon) {
        folderIcon = icon;
    }

    /** Forgets the icon, when that icon is given to another folder. */
    public void removeFolderIcon(FolderIcon icon) {
        if (folderIcon == icon) {
            folderIcon = null;
        }
    }

    public FolderIcon getFolderIcon() {
        return folderIcon;
    }

    /**
     * The folder shows a drawer folder (its id is under -200, see FolderContents.toItemId): its
     * items stand for the drawer's apps, which edits and removals go to.
     */
    public boolean isProxy() {
        return info != null && info.id <= FolderContents.toItemId(0);
    }

    /**
     * Pinned apps stay in a drawer folder: they are kept there by its drawer group, not by this
     * folder, so the quick menu offers no removal for them.
     */
    public boolean restrictsRemoval() {
        return isProxy();
    }

    /** The items of the bound folder; empty before a folder is bound. */
    public FolderContents getFolderContents() {
        return info != null ? info.contents : new FolderContents();
    }

    /** The item views in rank order; the folder icon's preview draws the first of them. */
    public List<View> getItemViews() {
        return itemViews;
    }

    public boolean isOpen() {
        return getParent() != null;
    }

    /**
     * Opening takes the folder colour of the settings as it stands now, or the dark folder colour
     * of night mode; the title and the labels stay readable on it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        backgroundColor = LauncherPrefs.getInstance().getFolderColor(true);
        ((GradientDrawable) getBackground()).setColor(backgroundColor);
        title.setTextColor(readable(0xDE000000));
        for (View view : itemViews) {
            applyLabelColor((TextView) view);
        }
    }

    /** A shown label takes the label colour of the folder's icon layout, readable on the folder. */
    private void applyLabelColor(final TextView label) {
        if (iconSpecs != null && iconSpecs.iconTextVisible) {
            label.setTextColor(readable(iconSpecs.iconTextColor));
        }
    }

    /**
     * A text colour that contrasts below 2.2:1 with a folder colour of alpha 64 or more gives way
     * to the light text colour, as night colours do in the drawer; a nearly clear folder keeps it.
     */
    private int readable(final int color) {
        return Color.alpha(backgroundColor) >= 64
                && ColorUtils.contrastRatio(color, ColorUtils.withAlpha(backgroundColor, 0xFF)) < 2.2
                ? getResources().getColor(R.color.textColorPrimaryDark, null) : color;
    }

    /** Shows the folder's title again, after a rename. */
    public void updateTitle() {
        title.setText(info.title);
    }

    @Override
    public void setCircleAnimationProgress(float progress) {
        circleProgress = progress;
        invalidate();
    }

    /**
     * While the CIRCLE animation runs, the folder shows only inside a circle around its pivot,
     * whose radius reaches the farthest corner as the progress reaches 1.
     */
    @Override
    public void draw(Canvas canvas) {
        if (circleProgress >= 1f) {
            super.draw(canvas);
            return;
        }
        final float radius = circleProgress * (float) Math.hypot(
                Math.max(getPivotX(), getWidth() - getPivotX()), Math.max(getPivotY(), getHeight() - getPivotY()));
        final int saved = canvas.save();
        circle.reset();
        circle.addCircle(getPivotX(), getPivotY(), radius, Path.Direction.CW);
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }

    // DropTarget

    @Override
    public boolean isDropEnabled() {
        return isOpen();
    }

    /** The folder's own area, in drag layer coordinates. */
    @Override
    public void updateHoverRect(Rect rect) {
        rect.set(getLeft(), getTop(), getRight(), getBottom());
    }

    /** Takes apps and shortcuts; one of its own items stays where it is. */
    @Override
    public boolean acceptsDrop(DragObject d) {
        return d.dragInfo instanceof IntentItemInfo || d.dragInfo instanceof AppItem;
    }

    /** An app from elsewhere goes last in the folder, as a new row or moved from where it was. */
    @Override
    public void onDragDrop(DragObject d) {
        final boolean isNew = d.dragInfo instanceof AppItem;
        final IntentItemInfo item = isNew ? new IntentItemInfo((AppItem) d.dragInfo) : (IntentItemInfo) d.dragInfo;
        if (item.container == info.id) {
            return;
        }
        if (d.dragSource instanceof Workspace && d.dragOriginalView != null && d.dragOriginalView.getParent() != null) {
            ((CellLayout) d.dragOriginalView.getParent().getParent()).removeItemView(d.dragOriginalView);
        }
        item.rank = info.contents.size();
        if (isNew) {
            launcher.getModel().addItemToDatabase(launcher, item, info.id, 0, item.rank, 0);
        } else {
            launcher.getModel().moveItemInDatabase(launcher, item, info.id, 0, item.rank, 0);
        }
    }

    @Override
    public void onDragOver(DragObject d, int x, int y, PointF point) {
    }

    @Override
    public void onDragStart(DragObject d) {
    }

    @Override
    public void onDragComplete(DragObject d) {
    }

    @Override
    public void onDragCancelled(DragObject d) {
    }

    // DragSource

    /** A dropped item has left through the model; one not taken is shown again. */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        rebuild();
    }

    /** Lays the items out row by row, in as many columns as fit up to MAX_COLUMNS. */
    private void rebuild() {
        content.removeAllItems();
        itemViews.clear();
        final int count = info.contents.size();
        final int columns = Math.max(1, Math.min(MAX_COLUMNS, count));
        final int rows = Math.max(1, (count + columns - 1) / columns);
        content.setGridSize(columns, rows);
        final int cellSize = Math.round(88 * getResources().getDisplayMetrics().density);
        content.setCellDimensions(cellSize, cellSize);
        int i = 0;
        for (IntentItemInfo item : info.contents) {
            launcher.loadIcon(item);
            final BubbleTextView view = new BubbleTextView(getContext());
            if (iconSpecs != null) {
                view.applyIconSpecs(iconSpecs);
            }
            view.applyFromShortcutInfo(item);
            applyLabelColor(view);
            view.setOnClickListener(launcher);
            view.setOnLongClickListener(new BubbleLongClickListener(view));
            content.addViewToCellLayout(view, -1, -1,
                    new CellLayout.LayoutParams(i % columns, i / columns, 1, 1), true);
            itemViews.add(view);
            i++;
        }
        if (folderIcon != null) {
            folderIcon.refreshPreview();
        }
    }

    @Override
    public void onItemBound(IntentItemInfo item) {
        rebuild();
    }

    @Override
    public void onItemRemoved(IntentItemInfo item) {
        rebuild();
    }

    /** A home-screen folder keeps its items in the database only, so there is nothing to sync. */
    @Override
    public void syncFolderContents() {
    }
}
