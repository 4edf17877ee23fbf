/*
 * Holds the title, icon and container views of one row in a RecyclerView list. ButterKnife fills
 * the three annotated fields from the item view when the holder is built.
 */
package com.qualemex.launcher.adapter;

import com.qualemex.launcher.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class NovaActionRecyclerViewHolder extends RecyclerView.ViewHolder {
	@BindView(R.id.title) public TextView name;
	@BindView(R.id.icon) public ImageView icon;
	@BindView(R.id.container) public View container;

	public NovaActionRecyclerViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
}
