package com.qualemex.launcher.adapter;

import com.qualemex.launcher.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import app.launcher.ViewFinder;

public class NovaActionRecyclerViewHolder_ViewBinding implements Unbinder {
	private NovaActionRecyclerViewHolder target;

	public NovaActionRecyclerViewHolder_ViewBinding(NovaActionRecyclerViewHolder target, View source) {
		this.target = target;

		target.container = ViewFinder.findRequiredView(source, R.id.container, "field 'container'");
		target.icon = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
		target.name = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'name'", TextView.class);
	}
}
