/*
 * Connects PayoutActivity's fields and its request handler to the inflated layout, and undoes both
 * in unbind. The request button is looked up once and serves both the buttonRequest field and the
 * click listener, which unbind detaches before it drops the view.
 */
package com.zenlatra.texter.ui.payout;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

/**
 * Binds the views of PayoutActivity; the debouncing listener keeps a double tap from requesting
 * twice.
 */
public class PayoutActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Null after unbind, which marks the binding as released.
   */
  private PayoutActivity target;

  /**
   * Holds the request button only so unbind can remove its listener.
   */
  private View view7f0a02c9;

  public PayoutActivity_ViewBinding(final PayoutActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.textViewAmount = Utils.findRequiredViewAsType(source, R.id.text_view_amount, "field 'textViewAmount'", TextView.class);
    target.radioGroupPaymentType = Utils.findRequiredViewAsType(source, R.id.radio_group_payment_type, "field 'radioGroupPaymentType'", RadioGroup.class);
    target.editTextAccount = Utils.findRequiredViewAsType(source, R.id.edit_text_account, "field 'editTextAccount'", EditText.class);
    // One lookup serves the field and the listener; castView then checks that it is a Button and
    // names the field when it is not.
    view = Utils.findRequiredView(source, R.id.button_request, "field 'buttonRequest' and method 'onClickRequest'");
    target.buttonRequest = Utils.castView(view, R.id.button_request, "field 'buttonRequest'", Button.class);
    view7f0a02c9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRequest();
      }
    });
    target.progressBarRequest = Utils.findRequiredViewAsType(source, R.id.progress_bar_request, "field 'progressBarRequest'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PayoutActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewAmount = null;
    target.radioGroupPaymentType = null;
    target.editTextAccount = null;
    target.buttonRequest = null;
    target.progressBarRequest = null;

    // Removing the listener drops its hold on target, so the button no longer keeps the activity
    // reachable.
    view7f0a02c9.setOnClickListener(null);
    view7f0a02c9 = null;

    // The base bindings are released last, the reverse of the constructor.
    super.unbind();
  }
}
