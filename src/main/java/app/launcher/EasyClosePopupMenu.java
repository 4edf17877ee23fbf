package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.view.View;

public class EasyClosePopupMenu extends MenuPopup implements MenuPopup.OnDismissListener, ActivityPopupRegistry.DismissCallback {
	private Context context;

	public EasyClosePopupMenu(Context context, View anchor, int gravity) {
		this(context, anchor, gravity, R.attr.popupMenuStyle, 0);
	}

	public EasyClosePopupMenu(Context context, View anchor, int gravity, int styleAttr, int styleRes) {
		super(context, anchor, gravity, styleAttr, styleRes);
		this.context = context;
		// The menu is its own dismiss listener so it can unregister when closed.
		super.setOnDismissListener(this);
	}

	@Override
	public void dismiss() {
		ActivityPopupRegistry.register(this.context, this);
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(MenuPopup.OnDismissListener listener) {
		// Any other listener would replace the one that unregisters from ActivityPopupRegistry, so
		// it is rejected.
		throw new RuntimeException("EasyClosePopupMenu does not support OnDismissListeners");
	}

	@Override
	public void onDismissed(MenuPopup menu) {
		// Unregisters only if this menu is still the registered popup.
		ActivityPopupRegistry.unregister(this.context, this);
	}
}
