/*
 * Butterknife view binding for EditShortcutDialogFragment. The constructor looks up each view by
 * id in source and stores it in the matching target field. unbind nulls them all again, and an
 * instance can be unbound once.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.qualemex.matcompat.TintableSwitchCompat;

import butterknife.internal.Utils;

public class EditShortcutDialogFragment_ViewBinding implements Unbinder {
  private EditShortcutDialogFragment target;

  public EditShortcutDialogFragment_ViewBinding(EditShortcutDialogFragment target, View source) {
    this.target = target;

    // Each typed lookup fails if the id is missing or the view cannot be cast; the quoted string
    // names the field in the failure message.
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressView'", ProgressBar.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageButton.class);
    target.mLabelHint = Utils.findRequiredViewAsType(source, R.id.label_hint, "field 'mLabelHint'", TextView.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabel'", AutoCompleteTextView.class);
    target.mFlingOpenFolderSwitch = Utils.findRequiredViewAsType(source, R.id.fling_open_folder, "field 'mFlingOpenFolderSwitch'", TintableSwitchCompat.class);
    target.mFlingActionLabel = Utils.findRequiredViewAsType(source, R.id.fling_action_label, "field 'mFlingActionLabel'", TextView.class);
    target.mFlingAction = Utils.findRequiredViewAsType(source, R.id.fling_action, "field 'mFlingAction'", Button.class);
    target.mAppgroupsFrame = Utils.findRequiredViewAsType(source, R.id.appgroups_frame, "field 'mAppgroupsFrame'", FrameLayout.class);
    target.mAppgroupsListView = Utils.findRequiredViewAsType(source, R.id.appgroups, "field 'mAppgroupsListView'", ListView.class);
    // The two shadow views are looked up without a cast, so these fields hold plain Views.
    target.mAppgroupsShadowTop = Utils.findRequiredView(source, R.id.appgroup_shadow_top, "field 'mAppgroupsShadowTop'");
    target.mAppgroupsShadowBottom = Utils.findRequiredView(source, R.id.appgroup_shadow_bottom, "field 'mAppgroupsShadowBottom'");
    target.mComponentNameView = Utils.findRequiredViewAsType(source, R.id.component_name, "field 'mComponentNameView'", TextView.class);
    target.mNightMode = Utils.findRequiredViewAsType(source, R.id.night_mode, "field 'mNightMode'", ImageView.class);
    target.mShowBadgeHint = Utils.findRequiredViewAsType(source, R.id.show_badge_hint, "field 'mShowBadgeHint'", TextView.class);
    target.mShowBadge = Utils.findRequiredViewAsType(source, R.id.show_badge, "field 'mShowBadge'", TintableSwitchCompat.class);
  }

  @Override
  public void unbind() {
    EditShortcutDialogFragment target = this.target;
    // A null target means unbind already ran, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first leaves the binding unusable even if nulling the fields is
    // interrupted.
    this.target = null;

    target.mProgressView = null;
    target.mIconView = null;
    target.mLabelHint = null;
    target.mLabel = null;
    target.mFlingOpenFolderSwitch = null;
    target.mFlingActionLabel = null;
    target.mFlingAction = null;
    target.mAppgroupsFrame = null;
    target.mAppgroupsListView = null;
    target.mAppgroupsShadowTop = null;
    target.mAppgroupsShadowBottom = null;
    target.mComponentNameView = null;
    target.mNightMode = null;
    target.mShowBadgeHint = null;
    target.mShowBadge = null;
  }
}
