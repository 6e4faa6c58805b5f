/*
 * Assigns the InboxFragment's scroll view, recycler view and status text view from its inflated
 * layout, and clears them again on unbind. Each lookup throws an exception naming the field if the
 * id is missing or the view has the wrong type, and unbind can run once per binding.
 */
package com.zenlatra.texter.ui.main.inbox;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class InboxFragment_ViewBinding implements Unbinder {
  private InboxFragment target;

  public InboxFragment_ViewBinding(InboxFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view_inbox, "field 'scrollView'", NestedScrollView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_inbox, "field 'recyclerView'", RecyclerView.class);
    target.messageStatusTextView = Utils.findRequiredViewAsType(source, R.id.text_view_message_status, "field 'messageStatusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    InboxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first makes a repeated unbind hit the IllegalStateException above
    // instead of clearing the fields twice.
    this.target = null;

    target.scrollView = null;
    target.recyclerView = null;
    target.messageStatusTextView = null;
  }
}
