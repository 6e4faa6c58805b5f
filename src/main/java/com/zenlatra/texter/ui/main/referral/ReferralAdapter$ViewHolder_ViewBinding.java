/*
 * Binds the five views of one referral list row into a ReferralAdapter.ViewHolder by finding each
 * id in the row view and casting it to the field's type, and clears those fields again in unbind.
 * The constructor must run before the holder's fields are read, and unbind works only once.
 */
package com.zenlatra.texter.ui.main.referral;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class ReferralAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReferralAdapter.ViewHolder target;

  public ReferralAdapter$ViewHolder_ViewBinding(ReferralAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing from the row layout or has another view
    // type, and the quoted field name goes into the error message.
    target.textViewFriend = Utils.findRequiredViewAsType(source, R.id.text_view_friend, "field 'textViewFriend'", TextView.class);
    target.textViewAmount = Utils.findRequiredViewAsType(source, R.id.text_view_amount, "field 'textViewAmount'", TextView.class);
    target.textViewReceived = Utils.findRequiredViewAsType(source, R.id.text_view_received, "field 'textViewReceived'", TextView.class);
    target.textViewProgress = Utils.findRequiredViewAsType(source, R.id.text_view_progress, "field 'textViewProgress'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_referral, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ReferralAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before its fields are cleared, so a second unbind call hits the check
    // above and throws instead of clearing twice.
    this.target = null;

    target.textViewFriend = null;
    target.textViewAmount = null;
    target.textViewReceived = null;
    target.textViewProgress = null;
    target.progressBar = null;
  }
}
