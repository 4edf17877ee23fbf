/*
 * Variant of MultiDrawableBadgeArt that resolves its drawables from DrawableProviders, using the
 * target's Context, the first time canDraw builds, and then defers to the parent's build.
 */
package com.qualemex.notifier.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launcher.DrawableProvider;
import app.launcher.BadgeTarget;

public class MultiIconBadgeArt extends MultiDrawableBadgeArt {

    private List<DrawableProvider> icons; // unbounded

    public MultiIconBadgeArt(List<DrawableProvider> drawables) {
        super(null);
        this.icons = drawables;
    }

    @Override
    public boolean canDraw(BadgeTarget target) {
        if (badgeBitmap != null) {
            return true;
        }
        Context mContext = target.getContext();
        // Reads icons while holding its lock, so code that changes the same list should
        // synchronize on it too. Null drawables are skipped, so fewer than four can result even
        // with four or more icons.
        synchronized (this.icons) {
            int size = Math.min(icons.size(), 4);
            List<Drawable> drawables = new ArrayList<>(size);

            // Non-null drawables are kept, up to the same four-item cap as the superclass
            // constructor.
            for (int i = 0; i < icons.size() && drawables.size() < size; i++) {
                Drawable drawable = this.icons.get(i).getDrawable(mContext);
                if (drawable != null) {
                    drawables.add(drawable);
                }
            }
            // Replaces the parent's list just before building; once badgeBitmap exists, later
            // changes to icons have no effect.
            this.drawables = Collections.unmodifiableList(drawables);
        }

        return super.canDraw(target);
    }

    @Override
    public String toString() {
        return "MultiIconBadgeArt{"+ icons + "}";
    }
}
