/*
 * Binds a BaseDialog's title, message and both buttons to its fields and routes clicks on either
 * button to onButtonClick, which tells them apart by view id. All four views are required, so a
 * layout missing one fails at bind time. unbind nulls the dialog's fields and detaches both
 * listeners, and calling it again throws.
 */
package com.zenlatra.texter.ui.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class BaseDialog_ViewBinding implements Unbinder {

  private BaseDialog target;

  private View view7f0a006a;

  private View view7f0a0065;

  @UiThread
  public BaseDialog_ViewBinding(final BaseDialog target, View source) {
    this.target = target;

    View view;
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'textViewTitle'", TextView.class);
    target.textViewMessage = Utils.findRequiredViewAsType(source, R.id.text_view_message, "field 'textViewMessage'", TextView.class);
    // The same view serves as both the field and the click source, so it is cast once and also
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.button_positive, "field 'buttonPositive' and method 'onButtonClick'");
    target.buttonPositive = Utils.castView(view, R.id.button_positive, "field 'buttonPositive'", Button.class);
    view7f0a006a = view;
    // The debouncing listener drops clicks that follow in quick succession, so a double tap cannot
    // dismiss the dialog and fire the button listener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_negative, "field 'buttonNegative' and method 'onButtonClick'");
    target.buttonNegative = Utils.castView(view, R.id.button_negative, "field 'buttonNegative'", Button.class);
    view7f0a0065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    BaseDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewMessage = null;
    target.buttonPositive = null;
    target.buttonNegative = null;

    // No null check is needed here: both button views were required in the constructor, so they
    // stay set until this first unbind.
    view7f0a006a.setOnClickListener(null);
    view7f0a006a = null;
    view7f0a0065.setOnClickListener(null);
    view7f0a0065 = null;
  }
}
