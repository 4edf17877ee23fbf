/*
 * Binds the crop screen's mode menu and three buttons to fields of a CropImage, and wires their
 * click and long-click handlers to the target's methods. The constructor looks each view up in the
 * source view and fails if any view is missing or of the wrong type. It keeps the three clickable
 * views so unbind can later detach their listeners. unbind clears the target's fields and
 * listeners and may run only once.
 */
package com.qualemex.launcher.wallpaper.app;

import com.qualemex.launcher.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class CropImage_ViewBinding implements Unbinder {
  private CropImage target;

  /**
   * Kept only so unbind can remove the listener set on it; the target's field holds the same view
   * cast to ImageView.
   */
  private View cropMenuButtonView;

  private View cropFreeView;

  private View cropSquareView;

  public CropImage_ViewBinding(final CropImage target, View source) {
    this.target = target;

    target.mCropMenu = Utils.findRequiredViewAsType(source, R.id.crop_mode_menu, "field 'mCropMenu'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.crop_mode_menu_button, "field 'mCropMenuButton' and method 'onCropModeMenu'");
    target.mCropMenuButton = Utils.castView(view, R.id.crop_mode_menu_button, "field 'mCropMenuButton'", ImageView.class);
    cropMenuButtonView = view;
    // Butter Knife's debouncing listener suppresses repeated clicks that come in quick succession,
    // so rapid taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p2) {
        target.onCropModeMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.crop_mode_free, "field 'mCropFreeButton', method 'onCropModeFree', and method 'onCropModeFreeLong'");
    target.mCropFreeButton = Utils.castView(view, R.id.crop_mode_free, "field 'mCropFreeButton'", ImageView.class);
    cropFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p2) {
        target.onCropModeFree();
      }
    });
    // The return value comes from the target's handler, so when it returns true the long press is
    // consumed and no ordinary click follows.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p1) {
        return target.onCropModeFreeLong();
      }
    });
    view = Utils.findRequiredView(source, R.id.crop_mode_square, "field 'mCropSquareButton', method 'onCropModeSquare', and method 'onCropModeSquareLong'");
    target.mCropSquareButton = Utils.castView(view, R.id.crop_mode_square, "field 'mCropSquareButton'", ImageView.class);
    cropSquareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p2) {
        target.onCropModeSquare();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p1) {
        return target.onCropModeSquareLong();
      }
    });
  }

  @Override
  public void unbind() {
    CropImage target = this.target;
    // A second call finds target null and throws, because the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropMenu = null;
    target.mCropMenuButton = null;
    target.mCropFreeButton = null;
    target.mCropSquareButton = null;

    cropMenuButtonView.setOnClickListener(null);
    cropMenuButtonView = null;
    cropFreeView.setOnClickListener(null);
    cropFreeView.setOnLongClickListener(null);
    cropFreeView = null;
    cropSquareView.setOnClickListener(null);
    cropSquareView.setOnLongClickListener(null);
    cropSquareView = null;
  }
}
