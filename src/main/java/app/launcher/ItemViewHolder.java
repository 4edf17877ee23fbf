/*
 * Row holder for a recycler list. It looks up the name, info, icon and checkbox child views once,
 * so binding a row reuses these fields instead of searching the layout again.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
  public ImageView iconView;
  public TextView nameView;
  public TextView infoView;
  public CheckBox checkBox;

  /**
   * The inflated row must contain all four ids. findViewById returns null for a missing id, which
   * leaves that field null.
   */
  public ItemViewHolder(View itemView) {
    super(itemView);
    nameView = (TextView) itemView.findViewById(R.id.name);
    infoView = (TextView) itemView.findViewById(R.id.info);
    iconView = (ImageView) itemView.findViewById(R.id.icon);
    checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

  }
}
