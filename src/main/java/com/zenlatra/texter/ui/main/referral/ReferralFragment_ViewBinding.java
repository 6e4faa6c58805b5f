/*
 * Finds the fragment's nine views by id in the root view, casts each into its field, and wires
 * share-button clicks to onClickShare; unbind reverses all of it. The share button is found with
 * findRequiredView and then cast, because that one view both fills a field and gets a listener. It
 * is kept in shareButtonView so unbind can remove the listener after the field is cleared. A
 * second unbind throws.
 */
package com.zenlatra.texter.ui.main.referral;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class ReferralFragment_ViewBinding implements Unbinder {
  private ReferralFragment target;

  /**
   * Held separately because unbind nulls target.shareButton but still has to detach this button's
   * listener.
   */
  private View shareButtonView;

  public ReferralFragment_ViewBinding(final ReferralFragment target, View source) {
    this.target = target;

    target.referralCode = Utils.findRequiredViewAsType(source, R.id.text_view_code, "field 'referralCode'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_share, "field 'shareButton' and method 'onClickShare'");
    target.shareButton = Utils.castView(view, R.id.button_share, "field 'shareButton'", Button.class);
    shareButtonView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap does not start
    // the share flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    target.explanation = Utils.findRequiredViewAsType(source, R.id.text_view_explanation, "field 'explanation'", TextView.class);
    target.registrationBonusLayout = Utils.findRequiredViewAsType(source, R.id.layout_registration_bonus, "field 'registrationBonusLayout'", LinearLayout.class);
    target.registrationBonusProgress = Utils.findRequiredViewAsType(source, R.id.text_view_registration_bonus_progress, "field 'registrationBonusProgress'", TextView.class);
    target.registrationBonusContent = Utils.findRequiredViewAsType(source, R.id.text_view_registration_bonus_content, "field 'registrationBonusContent'", TextView.class);
    target.sharingProgress = Utils.findRequiredViewAsType(source, R.id.text_view_sharing_progress, "field 'sharingProgress'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view_referral, "field 'scrollView'", NestedScrollView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_referrals, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReferralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so a repeated unbind hits the check above.
    this.target = null;

    target.referralCode = null;
    target.shareButton = null;
    target.explanation = null;
    target.registrationBonusLayout = null;
    target.registrationBonusProgress = null;
    target.registrationBonusContent = null;
    target.sharingProgress = null;
    target.scrollView = null;
    target.recyclerView = null;

    // Removing the listener drops the button's reference to the fragment through the anonymous
    // click handler.
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
