/*
 * Support-library popup menu that takes part in ActivityPopupRegistry. show registers it, which
 * closes any other popup of the same activity, and its own dismiss listener unregisters it.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

public class EasyClosePopupMenu extends PopupMenu implements PopupMenu.OnDismissListener, ActivityPopupRegistry.DismissCallback {
	private Context context;

	public EasyClosePopupMenu(Context context, View anchor, int gravity) {
		this(context, anchor, gravity, R.attr.popupMenuStyle, 0);
	}

	public EasyClosePopupMenu(Context context, View anchor, int gravity, int styleAttr, int styleRes) {
		super(context, anchor, gravity, styleAttr, styleRes);
		this.context = context;
		// Calls super so the menu is its own dismiss listener. The overriding setter throws, so
		// this listener, which does the unregistering, cannot be replaced.
		super.setOnDismissListener(this);
	}

	@Override
	public void show() {
		ActivityPopupRegistry.register(this.context, this);
		super.show();
	}

	@Override
	public void setOnDismissListener(PopupMenu.OnDismissListener listener) {
		throw new RuntimeException("EasyClosePopupMenu does not support OnDismissListeners");
	}

	@Override
	public void onDismiss(PopupMenu menu) {
		ActivityPopupRegistry.unregister(this.context, this);
	}

	/**
	 * Called by ActivityPopupRegistry when another popup of the activity takes this one's place,
	 * or when all popups close; closes the menu itself.
	 */
	@Override
	public void onDismiss() {
		super.dismiss();
	}
}
