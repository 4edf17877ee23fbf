/*
 * Binds ChangeLogDialog's five annotated view fields to views in the given layout and clears them
 * again when unbind is called.
 */
package com.qualemex.tesladirect;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.qualemex.launcher.widget.MaterialProgressBar;

import butterknife.internal.Utils;

public class ChangeLogDialog_ViewBinding implements Unbinder {
  private ChangeLogDialog target;

  public ChangeLogDialog_ViewBinding(ChangeLogDialog target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view has a
    // different type.
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", Button.class);
    target.mUpdate = Utils.findRequiredViewAsType(source, R.id.update, "field 'mUpdate'", Button.class);
    target.mLatestVersion = Utils.findRequiredViewAsType(source, R.id.latest_version, "field 'mLatestVersion'", TextView.class);
    target.mChangeLog = Utils.findRequiredViewAsType(source, R.id.changelog, "field 'mChangeLog'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgress'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    ChangeLogDialog target = this.target;
    // target is cleared before the fields, so a second call to unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancel = null;
    target.mUpdate = null;
    target.mLatestVersion = null;
    target.mChangeLog = null;
    target.mProgress = null;
  }
}
