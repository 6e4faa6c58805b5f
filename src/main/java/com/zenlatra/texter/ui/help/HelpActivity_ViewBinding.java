/*
 * Connects the help screen's views to their click handlers. For each view, the constructor looks
 * it up in the source hierarchy, stores it in a field, and sets a debouncing listener that
 * forwards the click to the matching method on the target activity. All seven FAQ entries route to
 * onClickFAQ with the clicked view, so that method can tell them apart by id. The intro, email and
 * two chat buttons call their no-argument handlers.
 */
package com.zenlatra.texter.ui.help;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

public class HelpActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity whose handler methods the listeners call.
   */
  private HelpActivity target;

  /**
   * Each of these view fields keeps the bound view reachable after the constructor returns.
   */
  private View view7f0a0214;

  private View view7f0a0219;

  private View view7f0a0217;

  private View view7f0a0218;

  private View view7f0a021a;

  private View view7f0a0216;

  private View view7f0a0215;

  private View view7f0a021e;

  private View view7f0a0064;

  private View view7f0a0061;

  private View view7f0a0072;

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    // The parent binding runs first, with the same target and source.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout and names the handler in its
    // message. A removed view therefore fails when binding, not when clicked.
    view = Utils.findRequiredView(source, R.id.text_view_faq_general, "method 'onClickFAQ'");
    view7f0a0216 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap does not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so onClickFAQ can switch on its id.
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_faq_messages, "method 'onClickFAQ'");
    view7f0a0217 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_faq_registration, "method 'onClickFAQ'");
    view7f0a021a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_faq_configuration, "method 'onClickFAQ'");
    view7f0a0214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_faq_referral, "method 'onClickFAQ'");
    view7f0a0219 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_faq_payments, "method 'onClickFAQ'");
    view7f0a0218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_faq_device_issues, "method 'onClickFAQ'");
    view7f0a0215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_intro, "method 'onClickIntro'");
    view7f0a021e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClickIntro takes no view, so p0 is ignored here and in the handlers below.
        target.onClickIntro();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_mail, "method 'onClickEmail'");
    view7f0a0064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_facebook, "method 'onClickFacebookSupport'");
    view7f0a0061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFacebookSupport();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_whatsapp, "method 'onClickWhatsappSupport'");
    view7f0a0072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWhatsappSupport();
      }
    });
  }
}
