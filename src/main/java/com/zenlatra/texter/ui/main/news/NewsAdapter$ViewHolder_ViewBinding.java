/*
 * Connects a NewsAdapter.ViewHolder to the marker image and three text views in its row layout,
 * and releases them again. The constructor finds each view by id under source and stores it in the
 * holder field, throwing with the quoted field name if a view is missing or has another type.
 * unbind nulls the fields and works only once.
 */
package com.zenlatra.texter.ui.main.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class NewsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NewsAdapter.ViewHolder target;

  public NewsAdapter$ViewHolder_ViewBinding(NewsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageViewNew = Utils.findRequiredViewAsType(source, R.id.image_view_new, "field 'imageViewNew'", ImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'textViewTitle'", TextView.class);
    target.textViewBody = Utils.findRequiredViewAsType(source, R.id.text_view_body, "field 'textViewBody'", TextView.class);
    target.textViewReceivedDate = Utils.findRequiredViewAsType(source, R.id.text_view_received_date, "field 'textViewReceivedDate'", TextView.class);
  }

  @Override
  public void unbind() {
    NewsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first turns any later unbind call into the IllegalStateException
    // above.
    this.target = null;

    target.imageViewNew = null;
    target.textViewTitle = null;
    target.textViewBody = null;
    target.textViewReceivedDate = null;
  }
}
