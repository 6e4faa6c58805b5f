/*
 * Wires PhoneNumberActivity's layout to its fields and handlers, and tears all of it down again in
 * unbind. The constructor looks up each required view in turn and assigns the field. For views
 * with handlers it also keeps the view, plus the TextWatcher for the two text fields, in a
 * matching field, because unbind needs those exact objects to remove what it added. Handlers
 * receive only what they declare. onCountryCodeChanged gets the field's Editable,
 * onPhoneNumberChanged gets nothing, and onReferralCodeEditorAction gets the full editor action
 * arguments.
 */
package com.zenlatra.texter.ui.setup.phonenumber;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.base.SetupActivity_ViewBinding;

/**
 * Binds PhoneNumberActivity's views and routes clicks, text changes and the referral field's
 * editor action to its handlers. Every id must exist in activity_setup_phone_number.
 */
public class PhoneNumberActivity_ViewBinding extends SetupActivity_ViewBinding {
  private PhoneNumberActivity target;

  /**
   * Views that were given a listener are kept here so unbind can remove it; display-only fields
   * such as textViewStatus need no entry.
   */
  private View view7f0a02dc;

  private View view7f0a02dd;

  private View view7f0a02d2;

  /**
   * The TextWatcher instances are stored because removeTextChangedListener needs the very object
   * that was added.
   */
  private TextWatcher view7f0a02d2TextWatcher;

  private View view7f0a02d3;

  private TextWatcher view7f0a02d3TextWatcher;

  private View view7f0a02d8;

  private View view7f0a02d1;

  private View view7f0a02cc;

  @UiThread
  public PhoneNumberActivity_ViewBinding(final PhoneNumberActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing button_sms throws with this description, which names both the field and the
    // handler that depend on the view.
    view = Utils.findRequiredView(source, R.id.button_sms, "field 'buttonSms' and method 'onSmsClick'");
    target.buttonSms = Utils.castView(view, R.id.button_sms, "field 'buttonSms'", Button.class);
    view7f0a02dc = view;
    // DebouncingOnClickListener calls doClick instead of onClick and drops repeated clicks that
    // come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_voice, "field 'buttonVoice' and method 'onVoiceClick'");
    target.buttonVoice = Utils.castView(view, R.id.button_voice, "field 'buttonVoice'", Button.class);
    view7f0a02dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceClick();
      }
    });
    // The country code field gets a watcher, not a click handler. Every edit therefore reaches
    // onCountryCodeChanged, including text set by code.
    view = Utils.findRequiredView(source, R.id.edittext_countrycode, "field 'editTextCountryCode' and method 'onCountryCodeChanged'");
    target.editTextCountryCode = Utils.castView(view, R.id.edittext_countrycode, "field 'editTextCountryCode'", EditText.class);
    view7f0a02d2 = view;
    // @OnTextChanged defaults to onTextChanged; its CharSequence is the field's Editable.
    view7f0a02d2TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the CharSequence to Editable and throws if it is not one; for an
        // EditText the CharSequence is its Editable.
        target.onCountryCodeChanged(Utils.castParam(p0, "onTextChanged", 0, "onCountryCodeChanged", 0, Editable.class));
      }

      // Only onTextChanged is used. The other two callbacks are required by TextWatcher and stay
      // empty.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a02d2TextWatcher);
    view = Utils.findRequiredView(source, R.id.edittext_phonenumber, "field 'editTextPhoneNumber' and method 'onPhoneNumberChanged'");
    target.editTextPhoneNumber = Utils.castView(view, R.id.edittext_phonenumber, "field 'editTextPhoneNumber'", EditText.class);
    view7f0a02d3 = view;
    view7f0a02d3TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // No argument is passed, so the handler has to read the field itself if it needs the text.
        target.onPhoneNumberChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a02d3TextWatcher);
    // The referral code field reports keyboard actions such as Done instead of text changes.
    view = Utils.findRequiredView(source, R.id.edittext_code, "field 'editTextCode' and method 'onReferralCodeEditorAction'");
    target.editTextCode = Utils.castView(view, R.id.edittext_code, "field 'editTextCode'", EditText.class);
    view7f0a02d8 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The handler's boolean is returned as is. true tells the TextView the action was handled;
        // false lets the default behaviour run.
        return target.onReferralCodeEditorAction(p0, p1, p2);
      }
    });
    // Bound for display only, with no listener, so unbind just nulls it.
    target.textViewStatus = Utils.findRequiredViewAsType(source, R.id.textview_status, "field 'textViewStatus'", TextView.class);
    // The country picker is a TextView that acts as a button through onCountryClick.
    view = Utils.findRequiredView(source, R.id.textview_countrypick, "field 'textViewCountryPick' and method 'onCountryClick'");
    target.textViewCountryPick = Utils.castView(view, R.id.textview_countrypick, "field 'textViewCountryPick'", TextView.class);
    view7f0a02d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick();
      }
    });
    target.textViewReferral = Utils.findRequiredViewAsType(source, R.id.textview_code_for_free_credit, "field 'textViewReferral'", TextView.class);
    target.textViewReferralContent = Utils.findRequiredViewAsType(source, R.id.textview_free_credit_code_description, "field 'textViewReferralContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onNextClick'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    view7f0a02cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    target.imageViewInvalid = Utils.findRequiredViewAsType(source, R.id.imageview_invalid, "field 'imageViewInvalid'", ImageView.class);
    target.progressBarOtp = Utils.findRequiredViewAsType(source, R.id.progressbar_otp, "field 'progressBarOtp'", ProgressBar.class);
    // The field name differs from the id linearlayout_apply_to_referral_program; only the id has
    // to exist in the layout.
    target.linearLayoutOtp = Utils.findRequiredViewAsType(source, R.id.linearlayout_apply_to_referral_program, "field 'linearLayoutOtp'", LinearLayout.class);
    // A Material TextInputLayout, so the layout must use that class at textinputlayout_code or the
    // typed lookup throws.
    target.textCodeLayout = Utils.findRequiredViewAsType(source, R.id.textinputlayout_code, "field 'textCodeLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    PhoneNumberActivity target = this.target;
    // A second unbind throws here, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled through the local copy, because this.target is already cleared.
    target.buttonSms = null;
    target.buttonVoice = null;
    target.editTextCountryCode = null;
    target.editTextPhoneNumber = null;
    target.editTextCode = null;
    target.textViewStatus = null;
    target.textViewCountryPick = null;
    target.textViewReferral = null;
    target.textViewReferralContent = null;
    target.buttonNext = null;
    target.imageViewInvalid = null;
    target.progressBarOtp = null;
    target.linearLayoutOtp = null;
    target.textCodeLayout = null;

    // Each listener is removed from its stored view before the reference is dropped, so the views
    // no longer call back into the activity.
    view7f0a02dc.setOnClickListener(null);
    view7f0a02dc = null;
    view7f0a02dd.setOnClickListener(null);
    view7f0a02dd = null;
    ((TextView) view7f0a02d2).removeTextChangedListener(view7f0a02d2TextWatcher);
    view7f0a02d2TextWatcher = null;
    view7f0a02d2 = null;
    ((TextView) view7f0a02d3).removeTextChangedListener(view7f0a02d3TextWatcher);
    view7f0a02d3TextWatcher = null;
    view7f0a02d3 = null;
    ((TextView) view7f0a02d8).setOnEditorActionListener(null);
    view7f0a02d8 = null;
    view7f0a02d1.setOnClickListener(null);
    view7f0a02d1 = null;
    view7f0a02cc.setOnClickListener(null);
    view7f0a02cc = null;

    // The base binding runs last, after this class has released everything it added.
    super.unbind();
  }
}
