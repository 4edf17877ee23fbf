/*
 * Fills WidgetCell's view fields from a root view by resource id and clears them again on unbind.
 * The preview, name and dims views are looked up as optional views checked against their expected
 * types, and the two borders with a plain lookup. A second unbind throws, because the target is
 * dropped after the first.
 */
package com.android.launcher3;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class WidgetCell_ViewBinding implements Unbinder {
  private WidgetCell target;

  public WidgetCell_ViewBinding(final WidgetCell target, View view) {
    this.target = target;

    target.mWidgetPreview = Utils.findOptionalViewAsType(view, R.id.widget_preview, "field 'mWidgetPreview'", WidgetCellImageView.class);
    target.mName = Utils.findOptionalViewAsType(view, R.id.widget_name, "field 'mName'", TextView.class);
    target.mDimens = Utils.findOptionalViewAsType(view, R.id.widget_dims, "field 'mDimens'", TextView.class);
    // Plain findViewById yields null when a border is absent from the layout; setBorderVisibility
    // checks for that.
    target.mLeftBorder = view.findViewById(R.id.left_border);
    target.mRightBorder = view.findViewById(R.id.right_border);
  }

  public void unbind() {
    WidgetCell target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWidgetPreview = null;
    target.mName = null;
    target.mDimens = null;
    target.mLeftBorder = null;
    target.mRightBorder = null;

    this.target = null;
  }
}
