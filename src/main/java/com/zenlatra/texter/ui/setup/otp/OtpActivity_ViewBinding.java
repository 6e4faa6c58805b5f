/*
 * Fills OtpActivity's four view fields from the layout and clears them in unbind. No listeners are
 * set here, because the activity attaches the OTP listener itself in onCreate. As a result, unbind
 * has only fields to null before it hands over to SetupActivity_ViewBinding.
 */
package com.zenlatra.texter.ui.setup.otp;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.base.SetupActivity_ViewBinding;

/**
 * Binds the OTP screen's views. Each id must exist in activity_setup_otp, or binding throws.
 */
public class OtpActivity_ViewBinding extends SetupActivity_ViewBinding {
  private OtpActivity target;

  @UiThread
  public OtpActivity_ViewBinding(OtpActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType also checks the view's type, so the view at otp_input_view must be an
    // OtpInputView.
    target.otpInputView = Utils.findRequiredViewAsType(source, R.id.otp_input_view, "field 'otpInputView'", OtpInputView.class);
    target.textViewOtpSent = Utils.findRequiredViewAsType(source, R.id.text_view_otp_sent, "field 'textViewOtpSent'", TextView.class);
    target.textViewStatus = Utils.findRequiredViewAsType(source, R.id.text_view_status, "field 'textViewStatus'", TextView.class);
    target.progressBarVerifying = Utils.findRequiredViewAsType(source, R.id.progress_bar_verifying, "field 'progressBarVerifying'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OtpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind reaches the exception above.
    this.target = null;

    target.otpInputView = null;
    target.textViewOtpSent = null;
    target.textViewStatus = null;
    target.progressBarVerifying = null;

    super.unbind();
  }
}
