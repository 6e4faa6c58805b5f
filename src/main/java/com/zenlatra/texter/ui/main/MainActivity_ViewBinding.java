/*
 * Connects MainActivity's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view by id, fills the two fields and gives the menu button
 * and each of the nine drawer entries a debouncing click listener, keeping every clicked view in
 * its own field. unbind reverses this: it clears the fields, detaches every listener, drops the
 * view references and then lets the base binding clean up. The constructor needs the layout
 * already set, since every lookup is required.
 */
package com.zenlatra.texter.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

/**
 * Binds the views of MainActivity and routes the menu button and every drawer entry to their
 * handlers; the entries pass themselves on so the handler can tell them apart by id.
 */
public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared in unbind; null marks the binding as released.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove the menu button's listener.
   */
  private View view7f0a02b0;

  /**
   * This and the next eight fields hold the drawer entries in the order account, earnings, news,
   * inbox, referral, availability, configuration, notifications, help.
   */
  private View view7f0a02b5;

  private View view7f0a02b6;

  private View view7f0a02b7;

  private View view7f0a02b8;

  private View view7f0a02b9;

  private View view7f0a02ba;

  private View view7f0a02bb;

  private View view7f0a02bc;

  private View view7f0a02bd;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // The base bindings are set up first; unbind tears them down last, in reverse order.
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a view of another type throws here, naming the field, so a layout change
    // fails at binding rather than later.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'textViewTitle'", TextView.class);
    // onClickMenu takes no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.button_menu, "method 'onClickMenu'");
    view7f0a02b0 = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap does not
    // run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu();
      }
    });
    // p0 is the clicked entry; showEntry later uses its id both to pick the page and to read the
    // title text.
    view = Utils.findRequiredView(source, R.id.text_view_drawer_account, "method 'onClickDrawerEntry'");
    view7f0a02b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    // Each entry gets its own listener object, but they all call the same handler.
    view = Utils.findRequiredView(source, R.id.text_view_drawer_earnings, "method 'onClickDrawerEntry'");
    view7f0a02b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_news, "method 'onClickDrawerEntry'");
    view7f0a02b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_inbox, "method 'onClickDrawerEntry'");
    view7f0a02b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_referral, "method 'onClickDrawerEntry'");
    view7f0a02b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_availability, "method 'onClickDrawerEntry'");
    view7f0a02ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_configuration, "method 'onClickDrawerEntry'");
    view7f0a02bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_notifications, "method 'onClickDrawerEntry'");
    view7f0a02bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_drawer_help, "method 'onClickDrawerEntry'");
    view7f0a02bd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDrawerEntry(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fields below can still be reset.
    MainActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity then no longer holds views that the layout has let go.
    target.drawerLayout = null;
    target.textViewTitle = null;

    // The listeners capture target, so they are removed before the views are dropped; otherwise
    // the views would keep the activity reachable.
    view7f0a02b0.setOnClickListener(null);
    view7f0a02b0 = null;
    view7f0a02b5.setOnClickListener(null);
    view7f0a02b5 = null;
    view7f0a02b6.setOnClickListener(null);
    view7f0a02b6 = null;
    view7f0a02b7.setOnClickListener(null);
    view7f0a02b7 = null;
    view7f0a02b8.setOnClickListener(null);
    view7f0a02b8 = null;
    view7f0a02b9.setOnClickListener(null);
    view7f0a02b9 = null;
    view7f0a02ba.setOnClickListener(null);
    view7f0a02ba = null;
    view7f0a02bb.setOnClickListener(null);
    view7f0a02bb = null;
    view7f0a02bc.setOnClickListener(null);
    view7f0a02bc = null;
    view7f0a02bd.setOnClickListener(null);
    view7f0a02bd = null;

    // The base binding is released last, the reverse of the constructor.
    super.unbind();
  }
}
