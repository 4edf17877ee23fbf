/*
 * Butterknife view binding for DrawerSearchView. The constructor looks up each view by id in
 * source and assigns it to the matching target field. unbind nulls those fields, and an instance
 * can be unbound once.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.qualemex.launcher.anim.CircularRevealFrameLayout;
import com.qualemex.launcher.anim.WipeRevealFrameLayout;
import com.qualemex.launcher.widget.AlphaOptimizedEditText;
import com.qualemex.launcher.widget.AlphaOptimizedImageView;
import com.qualemex.launcher.widget.AlphaOptimizedLinearLayout;

import butterknife.internal.Utils;

public class DrawerSearchView_ViewBinding implements Unbinder {
  private DrawerSearchView target;

  public DrawerSearchView_ViewBinding(DrawerSearchView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view cannot be cast to the given class; the
    // quoted name identifies the field in that error.
    target.mSearchbarBackground = Utils.findRequiredViewAsType(source, R.id.searchbar_background, "field 'mSearchbarBackground'", CircularRevealFrameLayout.class);
    target.mSearchbarLayout = Utils.findRequiredViewAsType(source, R.id.searchbar_layout, "field 'mSearchbarLayout'", AlphaOptimizedLinearLayout.class);
    target.mSearchbarIcon = Utils.findRequiredViewAsType(source, R.id.searchbar_icon, "field 'mSearchbarIcon'", AlphaOptimizedImageView.class);
    target.mSearchbar = Utils.findRequiredViewAsType(source, R.id.searchbar, "field 'mSearchbar'", AlphaOptimizedEditText.class);
    target.mSearchbarIconClear = Utils.findRequiredViewAsType(source, R.id.searchbar_icon_clear, "field 'mSearchbarIconClear'", AlphaOptimizedImageView.class);
    target.mSearchbarIconMarket = Utils.findRequiredViewAsType(source, R.id.searchbar_icon_market, "field 'mSearchbarIconMarket'", AlphaOptimizedImageView.class);
    target.mContentScrollviewParent = Utils.findRequiredViewAsType(source, R.id.content_scrollview_parent, "field 'mContentScrollviewParent'", WipeRevealFrameLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.linearlayout, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DrawerSearchView target = this.target;
    // A null target marks the bindings as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the bound views can be released.
    this.target = null;

    target.mSearchbarBackground = null;
    target.mSearchbarLayout = null;
    target.mSearchbarIcon = null;
    target.mSearchbar = null;
    target.mSearchbarIconClear = null;
    target.mSearchbarIconMarket = null;
    target.mContentScrollviewParent = null;
    target.mContentLayout = null;
    target.mLinearLayout = null;
  }
}
