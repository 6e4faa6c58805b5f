/*
 * Binds the up button of a BaseActivity layout to onClickUp when the layout contains one, and
 * undoes that on unbind. A second unbind throws because the target is already cleared.
 */
package com.zenlatra.texter.ui.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlatra.texter.R;

public class BaseActivity_ViewBinding implements Unbinder {

  private BaseActivity target;

  private View view7f0a0070;

  @UiThread
  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.button_up);
    // The button is optional, so a missing view leaves the stored reference null and unbind skips
    // it.
    if (view != null) {
      view7f0a0070 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickUp();
        }
      });
    }
  }

  @CallSuper
  @Override
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    if (view7f0a0070 != null) {
      view7f0a0070.setOnClickListener(null);
      view7f0a0070 = null;
    }
  }
}
