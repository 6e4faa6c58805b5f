/*
 * Binds NotificationsActivity's two switches and a settings link to their handlers after the base
 * class binds its own fields. Each switch forwards its checked change, cast to SwitchCompat,
 * together with the new state; the link uses a debounced click listener.
 */
package com.zenlatra.texter.ui.notifications;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

public final class NotificationsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NotificationsActivity target;

  /**
   * These three fields keep the views whose listeners this binding set.
   */
  private View view7f0a01dc;

  private View view7f0a01d8;

  private View view7f0a005c;

  public NotificationsActivity_ViewBinding(final NotificationsActivity target, View source) {
    // The base binding runs first, so its fields are bound before the ones below.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.switch_sms, "method 'onSMSCheckChanged'");
    target.switchSms = Utils.castView(view, R.id.switch_sms, "field 'switchSms'", SwitchCompat.class);
    view7f0a01dc = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam checks the source view's type and fails, naming the method and parameter, if
        // it is not a SwitchCompat.
        target.onSMSCheckChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onSMSCheckChanged", 0, SwitchCompat.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_cashout, "method 'onCashoutCheckChanged'");
    target.switchCashout = Utils.castView(view, R.id.switch_cashout, "field 'switchCashout'", SwitchCompat.class);
    view7f0a01d8 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCashoutCheckChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onCashoutCheckChanged", 0, SwitchCompat.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_settings_link_notifications, "method 'onLinkToSettingsClicked'");
    view7f0a005c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkToSettingsClicked();
      }
    });
  }
}
