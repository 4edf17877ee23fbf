package com.qualemex.notifier.widget;

import android.graphics.Canvas;

import app.launcher.BadgeArt;
import app.launcher.BadgeTarget;

/**
 * The art of an app without notifications to show: it never draws, so a target can hold a badge
 * value at all times instead of null.
 */
public final class EmptyBadgeArt implements BadgeArt {
    private static final EmptyBadgeArt INSTANCE = new EmptyBadgeArt();

    private EmptyBadgeArt() {
    }

    public static EmptyBadgeArt getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean canDraw(BadgeTarget target) {
        return false;
    }

    @Override
    public void draw(BadgeTarget target, Canvas canvas) {
    }

    @Override
    public String toString() {
        return "EmptyBadgeArt";
    }
}
