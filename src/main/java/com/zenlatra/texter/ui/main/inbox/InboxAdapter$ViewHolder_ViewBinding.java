/*
 * Connects an InboxAdapter.ViewHolder to the three text views inside its row layout and releases
 * them again. The constructor looks each view up by id under the given source view and stores it
 * in the holder's fields. unbind clears those fields and can run only once per binding.
 */
package com.zenlatra.texter.ui.main.inbox;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class InboxAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InboxAdapter.ViewHolder target;

  public InboxAdapter$ViewHolder_ViewBinding(InboxAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.textViewSender = Utils.findRequiredViewAsType(source, R.id.text_view_sender, "field 'textViewSender'", TextView.class);
    target.textViewBody = Utils.findRequiredViewAsType(source, R.id.text_view_body, "field 'textViewBody'", TextView.class);
    target.textViewReceivedDate = Utils.findRequiredViewAsType(source, R.id.text_view_received_date, "field 'textViewReceivedDate'", TextView.class);
  }

  @Override
  public void unbind() {
    InboxAdapter.ViewHolder target = this.target;
    // Because target is nulled on the first call, a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewSender = null;
    target.textViewBody = null;
    target.textViewReceivedDate = null;
  }
}
