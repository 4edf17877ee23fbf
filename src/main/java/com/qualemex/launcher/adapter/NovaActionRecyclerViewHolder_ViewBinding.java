/*
 * Assigns the holder's container, icon and name fields from views found by id in the source view,
 * and clears those fields again in unbind.
 */
package com.qualemex.launcher.adapter;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class NovaActionRecyclerViewHolder_ViewBinding implements Unbinder {
	private NovaActionRecyclerViewHolder target;

	public NovaActionRecyclerViewHolder_ViewBinding(NovaActionRecyclerViewHolder target, View source) {
		this.target = target;

		// The required lookups throw if an id is absent or the view has the wrong type, naming the
		// field in the message.
		target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
		target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
		target.name = Utils.findRequiredViewAsType(source, R.id.title, "field 'name'", TextView.class);
	}

	@Override
	public void unbind() {
		NovaActionRecyclerViewHolder target = this.target;
		// A second unbind throws, since the first one nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.container = null;
		target.icon = null;
		target.name = null;
	}
}
