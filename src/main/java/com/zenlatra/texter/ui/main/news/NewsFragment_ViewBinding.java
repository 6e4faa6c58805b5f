/*
 * Assigns the NewsFragment's recycler view from its layout, throwing with the field name if the id
 * is missing or not a RecyclerView. unbind clears it again and is allowed once.
 */
package com.zenlatra.texter.ui.main.news;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_news_notifications, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling first makes a second unbind fail at the check above.
    this.target = null;

    target.recyclerView = null;
  }
}
