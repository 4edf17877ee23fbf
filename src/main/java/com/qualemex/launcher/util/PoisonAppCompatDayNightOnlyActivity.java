/*
 * Routes resource lookups, view inflation and touch events through a ViewHook created once the
 * base context is attached. getResources returns the hook's wrapped resources. onCreateView lets
 * the hook build a view first and falls back to the platform when the hook returns null. Each
 * touch event is passed to the hook before normal dispatch.
 */
package com.qualemex.launcher.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.launcher.ViewHook;

public abstract class PoisonAppCompatDayNightOnlyActivity extends AppCompatDayNightOnlyActivity {

    private ViewHook delegate;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        this.delegate = new ViewHook(this);
    }

    @Override
    public Resources getResources() {
        return this.delegate.wrapResources(super.getResources());
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = this.delegate.createView(name, context, attrs);
        if (v == null) {
            v = super.onCreateView(name, context, attrs);
        }
        return v;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.delegate.dispatchTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
