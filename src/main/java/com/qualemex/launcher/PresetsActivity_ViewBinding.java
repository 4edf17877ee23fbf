/*
 * Connects PresetsActivity to its layout. The constructor looks up each required view in the
 * source tree, assigns the activity's fields, and wires four views to the activity's click methods
 * through debouncing listeners. unbind reverses this exactly once: it nulls the fields, detaches
 * the listeners and drops its own reference. A second call throws.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.qualemex.launcher.widget.AltRadioGroup;
import com.qualemex.launcher.widget.PagedViewSimple;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PresetsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private PresetsActivity target;

  /**
   * Click views are kept so unbind can remove their listeners.
   */
  private View selectBackupView;

  private View titleThemeView;

  private View titleDrawerView;

  private View titleDrawerIconView;

  public PresetsActivity_ViewBinding(final PresetsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or has the
    // wrong type.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", PagedViewSimple.class);
    target.mPrevious = Utils.findRequiredViewAsType(source, R.id.previous, "field 'mPrevious'", TextView.class);
    target.mNext = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNext'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    // Page containers are bound as plain Views, with no type check.
    target.mPageWelcome = Utils.findRequiredView(source, R.id.page_welcome, "field 'mPageWelcome'");
    target.mPageTheme = Utils.findRequiredView(source, R.id.page_theme, "field 'mPageTheme'");
    target.mPageDrawer = Utils.findRequiredView(source, R.id.page_drawer, "field 'mPageDrawer'");
    target.mPageDrawerIcon = Utils.findRequiredView(source, R.id.page_drawer_icon, "field 'mPageDrawerIcon'");
    target.mRadioTheme = Utils.findRequiredViewAsType(source, R.id.preset_radio_theme, "field 'mRadioTheme'", AltRadioGroup.class);
    target.mRadioDrawer = Utils.findRequiredViewAsType(source, R.id.preset_radio_drawer, "field 'mRadioDrawer'", AltRadioGroup.class);
    target.mRadioDrawerIcon = Utils.findRequiredViewAsType(source, R.id.preset_radio_drawer_icon, "field 'mRadioDrawerIcon'", AltRadioGroup.class);
    view = Utils.findRequiredView(source, R.id.select_backup, "method 'selectBackup'");
    selectBackupView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before it forwards to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectBackup(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_theme, "method 'onClickTitleTheme'");
    titleThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTitleTheme(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_drawer, "method 'onClickTitleDrawer'");
    titleDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTitleDrawer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_drawer_icon, "method 'onClickTitleDrawerIcon'");
    titleDrawerIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTitleDrawerIcon(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PresetsActivity target = this.target;
    // Guards against a second unbind, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mPrevious = null;
    target.mNext = null;
    target.mProgressBar = null;
    target.mPageWelcome = null;
    target.mPageTheme = null;
    target.mPageDrawer = null;
    target.mPageDrawerIcon = null;
    target.mRadioTheme = null;
    target.mRadioDrawer = null;
    target.mRadioDrawerIcon = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    selectBackupView.setOnClickListener(null);
    selectBackupView = null;
    titleThemeView.setOnClickListener(null);
    titleThemeView = null;
    titleDrawerView.setOnClickListener(null);
    titleDrawerView = null;
    titleDrawerIconView.setOnClickListener(null);
    titleDrawerIconView = null;
  }
}
