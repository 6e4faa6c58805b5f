/*
 * Hooks the intro's button_next to onClickNext through a debouncing listener, and removes that
 * listener again on unbind. The button is kept in view7f0a02cc only so unbind can clear its
 * listener. No field of IntroActivity is set, because the activity binds the button by method
 * alone.
 */
package com.zenlatra.texter.ui.setup.intro;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.base.SetupActivity_ViewBinding;

/**
 * Routes the intro's Next button to onClickNext.
 */
public class IntroActivity_ViewBinding extends SetupActivity_ViewBinding {
  private IntroActivity target;

  private View view7f0a02cc;

  @UiThread
  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onClickNext'");
    view7f0a02cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared directly, since no field on the activity needs nulling; a second unbind
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a02cc.setOnClickListener(null);
    view7f0a02cc = null;

    super.unbind();
  }
}
