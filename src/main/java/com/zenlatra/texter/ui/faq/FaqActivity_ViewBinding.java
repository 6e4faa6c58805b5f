/*
 * Looks up the FAQ activity's RecyclerView by id in the inflated layout and assigns it to the
 * activity's field, after the base binding has handled its own views; a missing view fails at bind
 * time.
 */
package com.zenlatra.texter.ui.faq;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

public class FaqActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FaqActivity target;

  public FaqActivity_ViewBinding(FaqActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_faq, "field 'recyclerView'", RecyclerView.class);
  }
}
