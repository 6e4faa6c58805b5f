/*
 * Connects ConfigurationActivity's annotated fields to the views in its layout and routes clicks
 * on the check button to onClickConfiguration. Each view is looked up by resource ID. The quoted
 * descriptions appear only in the exception that is thrown when a required view is missing or has
 * the wrong type.
 */
package com.zenlatra.texter.ui.configuration;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

public class ConfigurationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ConfigurationActivity target;

  private View buttonCheckView;

  @UiThread
  public ConfigurationActivity_ViewBinding(final ConfigurationActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.textViewResult = Utils.findRequiredViewAsType(source, R.id.text_view_result, "field 'textViewResult'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_configuration, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_check, "field 'buttonCheck' and method 'onClickConfiguration'");
    target.buttonCheck = Utils.castView(view, R.id.button_check, "field 'buttonCheck'", Button.class);
    buttonCheckView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession after one it has just
    // handled, so a double tap does not call onClickConfiguration twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickConfiguration();
      }
    });
  }
}
